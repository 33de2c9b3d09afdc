/*
 * Builds fresh default data for color settings: the list of base colors offered for color
 * selection, and the two default row color styles. Each call returns new objects, so callers may
 * change them freely.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import jp.drarelor.treeeditor.config.NodeColorStyle;

/**
 * 既定の色の一覧です。
 */
public class Colors {

	/**
	 * Packed 0xRRGGBB values, in the order they appear in the list; each becomes an opaque Color.
	 */
	private static final int[] BASE_COLORS = {
		0x000000, 0x808080, 0xc0c0c0, 0xffffff,
		0x800000, 0xff0000, 0xffa500, 0xffff00,
		0x008000, 0x00ff00, 0x008080, 0x00ffff,
		0x000080, 0x0000ff, 0x800080, 0xff00ff,
		0xfff5d0, 0xf0c040, 0x906000, 0xf0f4ff,
		0x9db4e0, 0x405c90, 0xffffa0, 0x6495ed,
	};

	/**
	 * 色選択で使う基本色のリストを作ります。
	 * @return Color のリスト
	 */
	public static ListModel createDefaultColorModel() {
		DefaultListModel<Color> model = new DefaultListModel<Color>();
		for (int rgb : BASE_COLORS)
			model.addElement(new Color(rgb));
		return model;
	}

	/**
	 * 既定の行の色スタイル(通常行と奇数行)を作ります。
	 * @return 色スタイルのリスト
	 */
	public static List<NodeColorStyle> createDefaultNodeColorStyles() {
		List<NodeColorStyle> styles = new ArrayList<NodeColorStyle>();
		// The first style is used for normal rows.
		styles.add(new NodeColorStyle(Color.black, Color.white));
		// The second style has the same foreground and differs only in background; it is used for
		// odd rows.
		styles.add(new NodeColorStyle(Color.black, new Color(0xf0f0f0)));
		return styles;
	}
}

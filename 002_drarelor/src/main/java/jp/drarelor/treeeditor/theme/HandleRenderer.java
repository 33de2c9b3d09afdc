package jp.drarelor.treeeditor.theme;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import jp.drarelor.treeeditor.config.HandleColor;

/**
 * 行のハンドル(分岐点)を描画します。
 */
public interface HandleRenderer {

	/** パネルの種類: トピック行 */
	public static final int TYPE_TOPIC = 0;
	/** パネルの種類: 本文行 */
	public static final int TYPE_TEXT = 1;

	/**
	 * スタイル設定で表示する名前を返します。
	 */
	public String getName();

	/**
	 * ハンドルの大きさを返します。
	 */
	public Dimension getSize();

	/**
	 * ハンドルを描画します。
	 * @param g 描画先
	 * @param r ハンドルの領域
	 * @param color 色
	 * @param panelType TYPE_TOPIC または TYPE_TEXT
	 * @param hasChildren 子ノードがあるか
	 * @param expanded 展開されているか
	 */
	public void paint(Graphics2D g, Rectangle r, HandleColor color, int panelType,
			boolean hasChildren, boolean expanded);
}

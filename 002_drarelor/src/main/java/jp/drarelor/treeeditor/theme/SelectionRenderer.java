package jp.drarelor.treeeditor.theme;

import java.awt.Dimension;
import java.awt.Graphics;

import jp.drarelor.treeeditor.SelectionElement;

/**
 * 選択要素(カーソル位置のセル)の強調を内容コンポーネントの上に描画します。
 */
public interface SelectionRenderer {

	/**
	 * @param g 描画先
	 * @param size コンポーネントの大きさ
	 * @param selection 選択要素(null なら何も描かない)
	 */
	public void render(Graphics g, Dimension size, SelectionElement selection);
}

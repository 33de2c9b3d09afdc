/*
 * Paints a two-pixel frame around the cell when a selection is given, and paints nothing
 * otherwise.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import jp.drarelor.treeeditor.SelectionElement;

/**
 * 選択されたセルを青い枠で囲みます。
 */
public class DefaultSelectionRenderer implements SelectionRenderer {

	private static final Color FRAME_COLOR = new Color(0x6495ed);

	public void render(Graphics g, Dimension size, SelectionElement selection) {
		if (selection == null)
			return;

		g.setColor(FRAME_COLOR);
		// The -1 keeps the right and bottom edges inside the size, and the inner rectangle is
		// inset one pixel on each side.
		g.drawRect(0, 0, size.width - 1, size.height - 1);
		g.drawRect(1, 1, size.width - 3, size.height - 3);
	}
}

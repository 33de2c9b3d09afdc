/*
 * Sets up a SelectedValueButton for colors: a swatch renderer for the button face, a small swatch
 * renderer for list cells, and a wrapping grid layout for the list. Each renderer reuses one
 * Swatch and resizes it per call, and every value is cast to Color.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 色を選ぶ {@link SelectedValueButton} です。ボタンとリストに色見本を描きます。
 */
public class ColorComboBox extends SelectedValueButton {

	private static final long serialVersionUID = 1L;

	public ColorComboBox(int mode, ColorComboBoxModel model) {
		super(mode, model);
		setButtonRenderer(new SelectedValueButtonRenderer() {
			private Swatch swatch = new Swatch();

			@Override
			public Component getButtonRendererComponent(SelectedValueButton button, Object value, Rectangle rect) {
				// Insets 2 pixels on each side, so a 30x20 area gives a 26x16 swatch; the button
				// face is never drawn as selected.
				swatch.set((Color) value, false, new Dimension(rect.width - 4, rect.height - 4));
				return swatch;
			}
		});
		setListCellRenderer(new ListCellRenderer() {
			private Swatch swatch = new Swatch();

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Fixed 18x18 cells; the selected flag gives the blue double border.
				swatch.set((Color) value, isSelected, new Dimension(18, 18));
				return swatch;
			}
		});
		// Horizontal wrap with three visible rows lays the colors out as a grid.
		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		setVisibleRowCount(3);
	}

	public Color getSelectedColor() {
		// Throws ClassCastException if the selected value is not a Color.
		return (Color) getSelectedItem();
	}

	/**
	 * 色見本です。選択中は太い枠で囲みます。
	 */
	private static class Swatch extends JComponent {
		private static final long serialVersionUID = 1L;
		private Color color;
		private boolean selected;

		public void set(Color color, boolean selected, Dimension size) {
			this.color = color;
			this.selected = selected;
			// Clamped to at least 1x1, so a tiny button area never gives a zero or negative size.
			setPreferredSize(new Dimension(Math.max(size.width, 1), Math.max(size.height, 1)));
		}

		@Override
		protected void paintComponent(Graphics g) {
			int w = getWidth();
			int h = getHeight();
			if (color != null) {
				g.setColor(color);
				// The fill leaves a 1-pixel margin for the border; a null color leaves the inside
				// unpainted.
				g.fillRect(1, 1, w - 2, h - 2);
			}
			g.setColor(selected ? Color.blue : Color.gray);
			g.drawRect(0, 0, w - 1, h - 1);
			// A second, inner rectangle makes the selected border 2 pixels wide.
			if (selected)
				g.drawRect(1, 1, w - 3, h - 3);
		}
	}
}

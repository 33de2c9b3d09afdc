/*
 * Renders the button's value as text in one reused JLabel with the button's font.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * 選択値を文字列で描く標準のレンダラです。
 */
public class DefaultSelectedValueButtonRenderer implements SelectedValueButtonRenderer {

	private JLabel label = new JLabel();

	@Override
	public Component getButtonRendererComponent(SelectedValueButton button, Object value, Rectangle rect) {
		label.setFont(button.getFont());
		// null is shown as a single space rather than as the text "null".
		label.setText(value == null ? " " : value.toString());
		return label;
	}
}

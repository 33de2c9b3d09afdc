/*
 * A label whose preferred width is always TreeNodePanel.LABEL_SIZE, so every row's label column
 * lines up, while the height still follows the text and font.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * 行の左端の行番号ラベルです。
 */
public class NodeTitleLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	public NodeTitleLabel(TreeEditorPanel parent, String text) {
		super(text);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(TreeNodePanel.LABEL_SIZE, size.height);
	}
}

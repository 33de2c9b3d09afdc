/*
 * A modal dialog showing a message above a single column of buttons, one per addItem call.
 * showDialog blocks until a button is pressed or the window is closed, and returns the pressed
 * button's value.
 */
package jp.drarelor.treeeditor.action;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 貼り付けやドロップの形式をボタンで選ばせるダイアログです。
 */
public class TypeSelectionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel buttonPanel;
	private Integer selected;

	public TypeSelectionDialog(Frame owner, String title, String message) {
		// Modal, so setVisible(true) in showDialog does not return until the dialog is disposed.
		super(owner, title, true);

		this.selected = null;
		// Zero rows gives one column with as many rows as buttons, with 4-pixel gaps.
		this.buttonPanel = new JPanel(new GridLayout(0, 1, 4, 4));

		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(new JLabel(message), BorderLayout.NORTH);
		content.add(buttonPanel, BorderLayout.CENTER);
		setContentPane(content);
		// Closing the window disposes it without setting selected, so showDialog returns null.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * 選択肢を追加します。
	 * @param label ボタンの文字
	 * @param mnemonic ニーモニック
	 * @param value 選ばれたときに showDialog() が返す値
	 */
	public void addItem(String label, char mnemonic, final int value) {
		JButton button = new JButton(label);
		button.setMnemonic(mnemonic);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The value is stored before dispose, which ends the modal wait in showDialog.
				selected = value;
				dispose();
			}
		});
		buttonPanel.add(button);
	}

	/**
	 * ダイアログを表示して選択を待ちます。
	 * @return 選ばれた値、閉じられた場合は null
	 */
	public Integer showDialog() {
		// pack sizes the dialog to the buttons added so far, and the dialog is then centred over
		// its owner.
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return selected;
	}
}

/*
 * A toolbar button built entirely from the given Action, adding nothing to JButton.
 */
package jp.drarelor.tarp.desktop.ui;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * アクションから作るツールバーのボタンです。
 */
public class ToolbarButton extends JButton {

	private static final long serialVersionUID = 1L;

	public ToolbarButton(Action action) {
		super(action);
	}
}

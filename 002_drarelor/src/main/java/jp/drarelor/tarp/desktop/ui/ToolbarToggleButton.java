/*
 * A toolbar toggle button built entirely from the given Action, adding nothing to JToggleButton.
 */
package jp.drarelor.tarp.desktop.ui;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * アクションから作るツールバーのトグルボタンです。
 */
public class ToolbarToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	public ToolbarToggleButton(Action action) {
		super(action);
	}
}

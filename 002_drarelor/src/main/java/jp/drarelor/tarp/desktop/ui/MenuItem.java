/*
 * A menu item built entirely from the given Action, adding nothing beyond the Swing menu item.
 */
package jp.drarelor.tarp.desktop.ui;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * アクションから作るメニュー項目です。
 */
public class MenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	public MenuItem(Action action) {
		super(action);
	}
}

/*
 * A checkable menu item built from an Action, adding no behaviour of its own to the Swing
 * check-box menu item.
 */
package jp.drarelor.tarp.desktop.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * アクションから作る選択状態を持つメニュー項目です。
 */
public class MenuToggleItem extends JCheckBoxMenuItem {

	private static final long serialVersionUID = 1L;

	public MenuToggleItem(Action action) {
		super(action);
	}
}

/*
 * Asks the parent frame to move to the previous page; parent must be set first, as
 * TreeEditorAction does for each event.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;

/**
 * PageUp: 前のページへ移動します。
 */
public class PageUpActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		parent.movePreviousPage();
	}
}

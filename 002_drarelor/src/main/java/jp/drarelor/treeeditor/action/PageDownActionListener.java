/*
 * Asks the parent frame to move to the next page; parent must be set first, as TreeEditorAction
 * does for each event.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;

/**
 * PageDown: 次のページへ移動します。
 */
public class PageDownActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		parent.moveNextPage();
	}
}

/*
 * Calls undo on the context set for the invoking frame; the context decides what is undone.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;

/**
 * [編集]-[元に戻す] のアクションリスナです。
 */
public class UndoActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		context.undo();
	}
}

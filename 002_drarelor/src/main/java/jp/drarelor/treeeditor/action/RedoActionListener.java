/*
 * Delegates entirely to the context's redoOrRepeat; context must have been set, as
 * TreeEditorAction does before each call.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;

/**
 * [編集]-[やり直し] のアクションリスナです。やり直す操作がなければ直前の操作を繰り返します。
 */
public class RedoActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		context.redoOrRepeat();
	}
}

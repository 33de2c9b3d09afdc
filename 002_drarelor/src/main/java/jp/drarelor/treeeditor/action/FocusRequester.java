/*
 * A Runnable that raises the given frame and then requests focus for it; the frame must be
 * non-null at construction.
 */
package jp.drarelor.treeeditor.action;

import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * フレームを前面に出してフォーカスを与えます(invokeLater で使います)。
 */
public class FocusRequester implements Runnable {

	private TreeEditorFrame frame;

	public FocusRequester(TreeEditorFrame frame) {
		if (frame == null)
			throw new IllegalArgumentException();

		this.frame = frame;
	}

	public void run() {
		frame.toFront();
		frame.requestFocus();
	}
}

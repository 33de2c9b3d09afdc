package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorFrameListener;

/**
 * Runs scripts in a window while it is open: attaches when the window starts
 * (its document exists then) and detaches when it stops.
 */
public abstract class JSStartup implements TreeEditorFrameListener {
	public abstract void attach(TreeEditorFrame frame);

	public abstract boolean detach(TreeEditorFrame frame, JSApp.DetachMode mode);

	@Override
	public void frameStarted(TreeEditorFrame frame) {
		attach(frame);
	}

	@Override
	public void frameStopped(TreeEditorFrame frame) {
		detach(frame, JSApp.DetachMode.FULL);
	}
}

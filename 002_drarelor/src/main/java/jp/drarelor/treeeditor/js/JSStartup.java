package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.ExtTreeEditorFrameListener;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * Runs scripts in a window while it is open: attaches when the window is created
 * (its menus and panel exist then, so its file types serve the first load) and detaches when it stops.
 */
public abstract class JSStartup implements ExtTreeEditorFrameListener {
    public abstract void attach(TreeEditorFrame frame);

    public abstract boolean detach(TreeEditorFrame frame, JSApp.DetachMode mode);

    @Override
    public void frameCreated(TreeEditorFrame frame) {
        attach(frame);
    }

    @Override
    public void frameStarted(TreeEditorFrame frame) {
    }

    @Override
    public void frameStopped(TreeEditorFrame frame) {
        detach(frame, JSApp.DetachMode.FULL);
    }
}

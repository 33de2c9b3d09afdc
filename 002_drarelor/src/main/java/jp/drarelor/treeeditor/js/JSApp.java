package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * A scripted app bound to one window.
 */
public interface JSApp {
    enum DetachMode {
        /** Drops the scripts; the app's jars stay loaded. */
        AS_NEEDED,
        /** Also drops the app's class loader and re-reads its package.properties. */
        FULL
    }

    String getId();

    String getVersion();

    /** Does nothing if the app is already attached. */
    void attach(TreeEditorFrame frame);

    /** @return <code>true</code> if the app was attached. */
    boolean detach(TreeEditorFrame frame, DetachMode mode);
}

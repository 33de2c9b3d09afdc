/*
 * Base for the beitel global: it stores the app context, Rhino scope and window that subclasses
 * use, and construction rejects a null for any of them with IllegalArgumentException.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Scriptable;

/**
 * Base of the <code>beitel</code> global object.
 */
public abstract class AbstractJSBeitel {
    protected JSAppContext owner;
    protected Scriptable scope;
    protected TreeEditorFrame frame;

    public AbstractJSBeitel(JSAppContext owner, Scriptable scope, TreeEditorFrame frame) {
        if (owner == null || scope == null || frame == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.scope = scope;
        this.frame = frame;
    }
}

package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

/**
 * An event passed to scripts as a Java bean.
 */
public abstract class AbstractJSEvent {
    /** The app's document, set before each app's handlers run. */
    private ToplevelObject owner;

    public abstract String getType();

    void setOwner(ToplevelObject owner) {
        this.owner = owner;
    }

    protected JSTreeNode getJSTreeNode(TreeEditorModel model, TreeNode node) {
        if (owner == null)
            throw new IllegalStateException();
        return new JSTreeNode(owner, model, node);
    }
}

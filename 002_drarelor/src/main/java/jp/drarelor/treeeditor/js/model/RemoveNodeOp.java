/*
 * Undoable removal of a child that records the child's position when it runs and reinserts it
 * there on undo.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.SingleNodeOpContext;

/**
 * Removes a child from its parent; undo puts it back at the same index.
 */
public class RemoveNodeOp extends AbstractNodeOp {
    private SingleNodeOpContext parent;
    private TreeNode child;
    private int index;

    public RemoveNodeOp(TreeNode parent, TreeNode child) {
        if (parent == null || child == null || parent.indexOf(child) < 0)
            throw new IllegalArgumentException();
        this.parent = new SingleNodeOpContext(null, parent);
        this.child = child;
    }

    @Override
    protected void doOp() {
        TreeNode p = parent.getCurrent();
        // Read at run time rather than in the constructor, so a redo after other edits records the
        // position the child holds then.
        index = p.indexOf(child);
        p.remove(child);
    }

    @Override
    protected void undoOp() {
        parent.getCurrent().add(index, child);
    }
}

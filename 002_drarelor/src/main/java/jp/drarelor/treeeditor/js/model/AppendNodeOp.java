/*
 * Undoable insert of a node into a parent that first takes the node out of any parent it has,
 * remembering that parent and position so undo can put it back.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.SingleNodeOpContext;

/**
 * Inserts a node at an index of a parent. A node that has a parent is moved, like DOM's appendChild.
 */
public class AppendNodeOp extends AbstractNodeOp {
    private SingleNodeOpContext parent;
    private int index;
    private TreeNode child;
    private SingleNodeOpContext oldParent;
    private int oldIndex;

    public AppendNodeOp(TreeNode parent, int index, TreeNode child) {
        if (parent == null || child == null || index < 0 || index > parent.getChildrenCount())
            throw new IllegalArgumentException();
        this.parent = new SingleNodeOpContext(null, parent);
        this.index = index;
        this.child = child;
    }

    @Override
    protected void doOp() {
        TreeNode p = parent.getCurrent();
        int i = index;
        TreeNode old = child.getParent();
        oldParent = null;
        if (old != null) {
            oldParent = new SingleNodeOpContext(null, old);
            oldIndex = old.indexOf(child);
            old.remove(child);
            // Removing from the same parent shifts later children left: for A,B,C,D, moving B to
            // index 3 leaves A,C,D, i becomes 2, and the result is A,C,B,D, so B still lands
            // before D.
            if (old == p && oldIndex < i)
                i--;
        }
        p.add(i, child);
    }

    @Override
    protected void undoOp() {
        // Undo takes the child from whatever parent it has now; if it had no parent before, it
        // stays detached.
        child.getParent().remove(child);
        if (oldParent != null)
            oldParent.getCurrent().add(oldIndex, child);
    }
}

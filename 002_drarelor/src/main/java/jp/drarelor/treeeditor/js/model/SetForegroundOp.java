/*
 * Undoable change of a node's foreground value, with undo writing back the value read just before
 * the change.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetForegroundOp extends SetNodeValueOp<Integer> {
    public SetForegroundOp(TreeNode node, int value) {
        super(node, value);
    }

    @Override
    protected Integer get(TreeNode node) {
        return node.getForeground();
    }

    @Override
    protected void set(TreeNode node, Integer value) {
        node.setForeground(value);
    }
}

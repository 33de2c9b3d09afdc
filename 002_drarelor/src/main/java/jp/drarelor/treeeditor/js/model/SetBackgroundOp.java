/*
 * Undoable change of a node's background value, saving the value it replaces so undo writes that
 * back.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetBackgroundOp extends SetNodeValueOp<Integer> {
    public SetBackgroundOp(TreeNode node, int value) {
        super(node, value);
    }

    @Override
    protected Integer get(TreeNode node) {
        return node.getBackground();
    }

    @Override
    protected void set(TreeNode node, Integer value) {
        node.setBackground(value);
    }
}

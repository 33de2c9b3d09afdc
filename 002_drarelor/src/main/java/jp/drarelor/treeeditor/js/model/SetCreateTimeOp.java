/*
 * Undoable change of a node's creation time, holding the new value and restoring the earlier time
 * on undo.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetCreateTimeOp extends SetNodeValueOp<Long> {
    public SetCreateTimeOp(TreeNode node, long value) {
        super(node, value);
    }

    @Override
    protected Long get(TreeNode node) {
        return node.getCreate_time();
    }

    @Override
    protected void set(TreeNode node, Long value) {
        node.setCreate_time(value);
    }
}

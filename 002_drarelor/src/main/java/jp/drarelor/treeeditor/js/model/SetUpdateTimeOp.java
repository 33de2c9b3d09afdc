/*
 * Undoable change of a node's update time; undo writes back the time read just before the op ran.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetUpdateTimeOp extends SetNodeValueOp<Long> {
    public SetUpdateTimeOp(TreeNode node, long value) {
        super(node, value);
    }

    @Override
    protected Long get(TreeNode node) {
        return node.getUpdate_time();
    }

    @Override
    protected void set(TreeNode node, Long value) {
        node.setUpdate_time(value);
    }
}

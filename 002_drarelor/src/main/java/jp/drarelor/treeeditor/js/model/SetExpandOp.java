/*
 * Undoable change of a node's expand flag; undo sets the flag back to what it was when the op last
 * ran.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetExpandOp extends SetNodeValueOp<Boolean> {
    public SetExpandOp(TreeNode node, boolean value) {
        super(node, value);
    }

    @Override
    protected Boolean get(TreeNode node) {
        return node.isExpand();
    }

    @Override
    protected void set(TreeNode node, Boolean value) {
        node.setExpand(value);
    }
}

/*
 * Undoable change of a node's selected flag; undo restores the flag read when the op last ran.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetSelectedOp extends SetNodeValueOp<Boolean> {
    public SetSelectedOp(TreeNode node, boolean value) {
        super(node, value);
    }

    @Override
    protected Boolean get(TreeNode node) {
        return node.isSelected();
    }

    @Override
    protected void set(TreeNode node, Boolean value) {
        node.setSelected(value);
    }
}

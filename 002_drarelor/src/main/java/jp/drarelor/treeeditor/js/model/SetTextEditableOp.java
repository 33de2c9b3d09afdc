/*
 * Undoable change of the editable flag on a node's text, with undo putting back the flag it had
 * before.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetTextEditableOp extends SetNodeValueOp<Boolean> {
    public SetTextEditableOp(TreeNode node, boolean value) {
        super(node, value);
    }

    @Override
    protected Boolean get(TreeNode node) {
        return node.isTextEditable();
    }

    @Override
    protected void set(TreeNode node, Boolean value) {
        node.setTextEditable(value);
    }
}

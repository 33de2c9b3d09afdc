/*
 * Undoable change of a node's text; null text is rejected in the constructor, so do never sets
 * null, and undo restores the prior text.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetTextOp extends SetNodeValueOp<String> {
    public SetTextOp(TreeNode node, String value) {
        super(node, value);
        if (value == null)
            throw new IllegalArgumentException();
    }

    @Override
    protected String get(TreeNode node) {
        return node.getText();
    }

    @Override
    protected void set(TreeNode node, String value) {
        node.setText(value);
    }
}

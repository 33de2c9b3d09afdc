/*
 * Undoable change of a node's type string; a null type is rejected in the constructor, so the new
 * value is never null.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetNodeTypeOp extends SetNodeValueOp<String> {
    public SetNodeTypeOp(TreeNode node, String value) {
        super(node, value);
        if (value == null)
            throw new IllegalArgumentException();
    }

    @Override
    protected String get(TreeNode node) {
        return node.getNodeType();
    }

    @Override
    protected void set(TreeNode node, String value) {
        node.setNodeType(value);
    }
}

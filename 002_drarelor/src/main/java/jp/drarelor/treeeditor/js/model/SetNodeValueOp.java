/*
 * Base of the single-value node ops: the node is resolved through a SingleNodeOpContext on each do
 * and undo, and the subclass's get and set read and write the value.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.SingleNodeOpContext;

/**
 * Sets one value of a node; undo puts the previous value back.
 */
abstract class SetNodeValueOp<V> extends AbstractNodeOp {
    private SingleNodeOpContext context;
    private V value;
    private V oldValue;

    protected SetNodeValueOp(TreeNode node, V value) {
        if (node == null)
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(null, node);
        this.value = value;
    }

    protected abstract V get(TreeNode node);

    protected abstract void set(TreeNode node, V value);

    @Override
    protected void doOp() {
        TreeNode node = context.getCurrent();
        // Captured on every do, so a redo after undo saves the value current at that moment.
        oldValue = get(node);
        set(node, value);
    }

    @Override
    protected void undoOp() {
        set(context.getCurrent(), oldValue);
    }
}

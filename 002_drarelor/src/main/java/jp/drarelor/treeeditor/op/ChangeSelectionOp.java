/*
 * Undoable change of a node's checkbox state: run sets the new value on the node the context
 * resolves, and revert sets the old value. The caller supplies that old value, so it must be read
 * before the change.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードのチェックボックス (選択状態) の変更です。
 */
public class ChangeSelectionOp extends AbstractOp {

    private SingleNodeOpContext context;

    private boolean newValue;

    private boolean oldValue;

    public ChangeSelectionOp(TreeNode node, boolean newValue, boolean oldValue) {
        // The context is built without a panel, and neither run nor revert moves focus.
        this.context = new SingleNodeOpContext(null, node);
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    @Override
    protected void run(boolean redo) {
        context.getCurrent().setSelected(newValue);
    }

    @Override
    protected void revert() {
        context.getCurrent().setSelected(oldValue);
    }
}

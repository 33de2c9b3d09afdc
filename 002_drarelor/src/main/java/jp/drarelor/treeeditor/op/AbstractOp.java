package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * Base of the edit operations: execute applies the change (again on redo), undo reverts it exactly.
 * Each finishes at once unless a subclass says otherwise. They cannot be repeated.
 */
abstract class AbstractOp implements Operation {

    /** a handler that does nothing, for sub-operations */
    static final OnFinishHandler NO_HANDLER = new OnFinishHandler() {
        @Override
        public void finished(Operation op) {
        }
    };

    private boolean executed;

    @Override
    public void execute(OnFinishHandler handler) {
        run(executed);
        executed = true;
        finishExecute(handler);
    }

    @Override
    public void undo(OnFinishHandler handler) {
        revert();
        if (handler != null)
            handler.finished(this);
    }

    @Override
    public Operation createRepeat() {
        return null;
    }

    /**
     * Applies the change on the tree as it was before this operation.
     * @param redo <code>false</code> on the first execution
     */
    protected abstract void run(boolean redo);

    /**
     * Puts the tree back as it was before {@link #run(boolean)}.
     */
    protected abstract void revert();

    protected void finishExecute(OnFinishHandler handler) {
        if (handler != null)
            handler.finished(this);
    }

    /**
     * Focuses the node and puts its caret at the position, or at the end of a shorter text.
     */
    static void focus(SingleNodeOpContext context, TreeNode node, int caret) {
        context.setFocusedNode(node);
        context.setCaretPosition(node, Math.min(caret, node.getText().length()));
    }
}

package jp.drarelor.treeeditor.js.model;

import jp.drarelor.tarp.desktop.op.Operation;

/**
 * Base of the node operations run by scripts: a synchronous change that undo reverts exactly.
 */
abstract class AbstractNodeOp implements Operation {
    protected abstract void doOp();

    protected abstract void undoOp();

    @Override
    public void execute(OnFinishHandler handler) {
        doOp();
        if (handler != null)
            handler.finished(this);
    }

    @Override
    public void undo(OnFinishHandler handler) {
        undoOp();
        if (handler != null)
            handler.finished(this);
    }

    /** A script's edit is not repeated on the current node. */
    @Override
    public Operation createRepeat() {
        return null;
    }
}

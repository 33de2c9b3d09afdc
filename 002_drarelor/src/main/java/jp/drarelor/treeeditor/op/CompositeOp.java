/*
 * Groups operations into one undo step as they run. Each one executes when it is added and is kept
 * in order. Redo runs them again in that order.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.Operation;

/**
 * 実行しながら集めた操作を、ひとつの取り消し単位にまとめます (スクリプトの一回の実行など)。
 * execute (やり直し) は集めた操作をもう一度実行します。
 */
public class CompositeOp extends AbstractOp {

    private ArrayList<Operation> operations = new ArrayList<Operation>();

    public void executeAndAddOperation(Operation op) {
        if (op == null)
            throw new IllegalArgumentException();
        op.execute(NO_HANDLER);
        operations.add(op);
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    @Override
    protected void run(boolean redo) {
        // 集めた操作は追加時に実行済みなので、ここに来るのはやり直しのとき
        for (Operation op : operations)
            op.execute(NO_HANDLER);
    }

    @Override
    protected void revert() {
        // Undo goes newest first, because later ops may rely on the state earlier ones left. For
        // example, ops A then B undo as B then A.
        for (int i = operations.size() - 1; i >= 0; i--)
            operations.get(i).undo(NO_HANDLER);
    }
}

/*
 * Groups operations into one undoable Operation: execute runs them in list order, undo runs them
 * in reverse, and only the handler wrapping the last one started forwards to the caller's handler,
 * reporting the composite itself.
 */
package jp.drarelor.tarp.desktop.op;

import java.util.ArrayList;
import java.util.List;

/**
 * 複数の操作をひとつの取り消し単位にまとめます。取り消しは逆順に行います。
 * 最後の操作が終わったときにハンドラを呼びます。
 */
public class CompositeOperation implements Operation {

    private ArrayList<Operation> ops;

    public CompositeOperation(List<Operation> ops) {
        if (ops == null)
            throw new IllegalArgumentException();
        // Copied, so later changes to the caller's list do not alter the group.
        this.ops = new ArrayList<Operation>(ops);
    }

    @Override
    public void execute(OnFinishHandler handler) {
        for (int i = 0; i < ops.size(); i++)
            ops.get(i).execute(createHandler(handler, i == ops.size() - 1));
        // An empty group has no inner handler to fire, so it reports at once.
        if (ops.isEmpty())
            handler.finished(this);
    }

    @Override
    public void undo(OnFinishHandler handler) {
        for (int i = ops.size() - 1; i >= 0; i--)
            ops.get(i).undo(createHandler(handler, i == 0));
        if (ops.isEmpty())
            handler.finished(this);
    }

    @Override
    public Operation createRepeat() {
        ArrayList<Operation> repeats = new ArrayList<Operation>();
        for (Operation op : ops) {
            Operation repeat = op.createRepeat();
            // One operation that cannot repeat makes the whole group unrepeatable.
            if (repeat == null)
                return null;
            repeats.add(repeat);
        }
        return new CompositeOperation(repeats);
    }

    private OnFinishHandler createHandler(final OnFinishHandler handler, final boolean last) {
        return new OnFinishHandler() {
            @Override
            public void finished(Operation op) {
                if (last)
                    handler.finished(CompositeOperation.this);
            }
        };
    }
}

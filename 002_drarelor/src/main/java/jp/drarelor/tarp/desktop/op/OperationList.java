/*
 * Keeps undo and redo stacks of Operation objects and tracks whether the current state differs
 * from the last saved one. execute and addExecuted push onto the undo stack and clear redo, undo
 * and redo move the top operation between stacks, and repeat runs a fresh copy of the last
 * operation. Dirty state comes from comparing the undo stack length with the length recorded at
 * save time, plus a flag for changes made while undo is off, and listeners hear PROP_DIRTY only
 * when it flips. Operations report completion to one shared dispatcher, which runs the one-shot
 * handlers registered for that operation.
 */
package jp.drarelor.tarp.desktop.op;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * 実行した操作の履歴です。取り消し, やり直し, 繰り返しと, 保存後に変更されたか (dirty) を扱います。
 */
public class OperationList {

    /** 更新状態 ({@link #isDirty()}) が変わったことを示すプロパティです。 */
    public static final int PROP_DIRTY = 0;

    private ArrayList<Operation> undoList = new ArrayList<Operation>();
    private ArrayList<Operation> redoList = new ArrayList<Operation>();
    private ArrayList<OperationListListener> listeners = new ArrayList<OperationListListener>();
    /**
     * Keyed by identity, so two equal operations keep separate handlers.
     */
    private IdentityHashMap<Operation, ArrayList<Operation.OnFinishHandler>> finishHandlers =
        new IdentityHashMap<Operation, ArrayList<Operation.OnFinishHandler>>();
    /**
     * Passed to every operation this list runs, so completion reaches handlers added with
     * addOperationFinishHandler.
     */
    private Operation.OnFinishHandler finishDispatcher = new FinishDispatcher();

    // 保存時の取り消し履歴の長さ。保存時の状態に戻れなくなったら -1
    private int savedDepth = 0;
    // 取り消し無効のときに履歴に残らない変更があったか
    private boolean unrecordedChange = false;
    /**
     * When false, addExecuted records nothing and only marks an unrecorded change.
     */
    private boolean enableUndo = true;
    private boolean dirty = false;

    /**
     * 操作を実行して履歴に加えます。
     */
    public synchronized void execute(Operation op) {
        if (op == null)
            throw new IllegalArgumentException();
        // An operation that finishes inside execute calls the dispatcher right away, so its finish
        // handlers must be added before this call to run.
        op.execute(finishDispatcher);
        addExecuted(op);
    }

    /**
     * 既に実行された操作を履歴に加えます。
     */
    public synchronized void addExecuted(Operation op) {
        if (op == null)
            throw new IllegalArgumentException();
        if (enableUndo) {
            // A saved point in the redo stack is lost once redo is cleared. Example: saved at
            // depth 3, undone to depth 1, then a new operation: 3 > 1, so savedDepth becomes -1
            // and the list stays dirty until setSaved or reset.
            if (savedDepth > undoList.size())
                savedDepth = -1;
            undoList.add(op);
            redoList.clear();
        } else {
            // Such a change can't be undone back to the saved state, so it keeps the list dirty
            // until setSaved or reset.
            unrecordedChange = true;
        }
        updateDirty();
    }

    public synchronized void undo() {
        if (undoList.isEmpty())
            return;
        Operation op = undoList.get(undoList.size() - 1);
        op.undo(finishDispatcher);
        undoList.remove(undoList.size() - 1);
        redoList.add(op);
        // Example: saved at depth 2 and undone to 1 makes dirty true; redoing back to 2 makes it
        // false again.
        updateDirty();
    }

    public synchronized void redo() {
        if (redoList.isEmpty())
            return;
        Operation op = redoList.get(redoList.size() - 1);
        op.execute(finishDispatcher);
        redoList.remove(redoList.size() - 1);
        undoList.add(op);
        updateDirty();
    }

    /**
     * やり直す操作が無く, 直前の操作があれば繰り返せます。
     */
    public synchronized boolean canRepeat() {
        // Repeat is offered only at the newest end of history.
        return redoList.isEmpty() && !undoList.isEmpty();
    }

    /**
     * 直前の操作を現在の状態にもう一度行います。
     */
    public synchronized void repeat() {
        if (!canRepeat())
            return;
        // The copy goes through execute, so it is recorded as a new undoable step.
        Operation op = undoList.get(undoList.size() - 1).createRepeat();
        if (op != null)
            execute(op);
    }

    /**
     * 履歴を消し, 保存された状態とします。
     */
    public synchronized void reset(boolean enableUndo) {
        this.enableUndo = enableUndo;
        undoList.clear();
        redoList.clear();
        // Empty history at depth 0 counts as saved.
        savedDepth = 0;
        unrecordedChange = false;
        updateDirty();
    }

    public synchronized void setSaved() {
        // Marks the current depth as the saved point, which also clears a lost savedDepth of -1.
        savedDepth = undoList.size();
        unrecordedChange = false;
        updateDirty();
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    /**
     * 操作が終わったときに一度だけ呼ばれるハンドラを加えます。
     */
    public synchronized void addOperationFinishHandler(Operation op, Operation.OnFinishHandler handler) {
        if (op == null || handler == null)
            throw new IllegalArgumentException();
        ArrayList<Operation.OnFinishHandler> handlers = finishHandlers.get(op);
        if (handlers == null) {
            handlers = new ArrayList<Operation.OnFinishHandler>();
            finishHandlers.put(op, handlers);
        }
        handlers.add(handler);
    }

    public synchronized void addOperationListListener(OperationListListener l) {
        if (l == null)
            throw new IllegalArgumentException();
        listeners.add(l);
    }

    public synchronized void removeOperationListListener(OperationListListener l) {
        listeners.remove(l);
    }

    public synchronized void dispose() {
        undoList.clear();
        redoList.clear();
        listeners.clear();
        // Pending finish handlers are dropped and will not run even if their operations finish
        // later.
        finishHandlers.clear();
    }

    private void updateDirty() {
        // A savedDepth of -1 never equals a size, so it keeps the list dirty.
        boolean newDirty = unrecordedChange || undoList.size() != savedDepth;
        if (newDirty == dirty)
            return;
        dirty = newDirty;
        // Copied so listeners can change the list while being notified; they run while this list's
        // lock is held.
        OperationListListener[] ls = listeners.toArray(new OperationListListener[listeners.size()]);
        for (OperationListListener l : ls)
            l.propertyChanged(this, PROP_DIRTY);
    }

    private class FinishDispatcher implements Operation.OnFinishHandler {
        @Override
        public void finished(Operation op) {
            ArrayList<Operation.OnFinishHandler> handlers;
            // Only the map access is locked here, though handlers still hold the list's lock when
            // an operation finishes inside a synchronized method such as execute.
            synchronized (OperationList.this) {
                // Removing the entry makes each registered handler run at most once.
                handlers = finishHandlers.remove(op);
            }
            if (handlers == null)
                return;
            for (Operation.OnFinishHandler handler : handlers)
                handler.finished(op);
        }
    }
}

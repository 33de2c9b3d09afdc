package jp.drarelor.treeeditor.js;

import java.util.ArrayDeque;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.op.CompositeOp;

/**
 * One run of script code: the node edits it makes are collected into one CompositeOp,
 * recorded as one undo step when the outermost run exits.
 * Runs nest per thread (a handler fired by an edit joins the running script's op).
 */
public class JSContext {
    private static final ThreadLocal<ArrayDeque<JSContext>> STACK = new ThreadLocal<ArrayDeque<JSContext>>() {
        @Override
        protected ArrayDeque<JSContext> initialValue() {
            return new ArrayDeque<JSContext>();
        }
    };

    private TreeEditorFrame frame;
    private CompositeOp operation;
    private boolean outermost;

    public JSContext(TreeEditorFrame frame) {
        if (frame == null)
            throw new IllegalArgumentException();
        this.frame = frame;
        JSContext parent = STACK.get().peek();
        this.outermost = parent == null;
        this.operation = outermost ? new CompositeOp() : parent.operation;
        STACK.get().push(this);
    }

    public static JSContext getCurrentContext() {
        return STACK.get().peek();
    }

    public CompositeOp getOperation() {
        return operation;
    }

    public FileManager getFileManager() {
        return frame.getContext().getSystemModelContext().getFileManager();
    }

    public void exit() {
        if (STACK.get().peek() != this)
            throw new IllegalStateException();
        STACK.get().pop();
        if (outermost && !operation.isEmpty())
            frame.getContext().addExecuted(operation);
    }
}

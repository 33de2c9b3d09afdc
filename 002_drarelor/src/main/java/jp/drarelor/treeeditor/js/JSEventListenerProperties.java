/*
 * Keeps one Handlers listener per event name, registered on the target the first time that name is
 * set or added; get only reads and registers nothing. Each Handlers holds a slot that set replaces
 * and a list that add fills. When an event fires, the slot runs first and then the added functions
 * in order, all inside one JSContext, so their edits become one undo step. dispose unregisters
 * every listener and forgets all the functions.
 */
package jp.drarelor.treeeditor.js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

/**
 * Connects the script's event functions (the <code>onX</code> slot and added ones) to a JSDispatchable.
 * Each event runs the functions in one JSContext, with <code>this</code> = {@link #getThis()}.
 */
public abstract class JSEventListenerProperties {
    private JSRunner runner;
    private TreeEditorFrame frame;
    private JSDispatchable target;
    private HashMap<String, Handlers> handlers;

    public JSEventListenerProperties(JSRunner runner, TreeEditorFrame frame, JSDispatchable target) {
        if (runner == null || frame == null || target == null)
            throw new IllegalArgumentException();
        this.runner = runner;
        this.frame = frame;
        this.target = target;
        this.handlers = new HashMap<String, Handlers>();
    }

    /** @return the object scripts see as <code>this</code>; called inside an entered Context. */
    public abstract Scriptable getThis();

    public synchronized Callable get(String name) {
        Handlers h = handlers.get(name);
        return h == null ? null : h.slot;
    }

    /**
     * Setting null empties the slot, but the listener stays registered.
     */
    public synchronized void set(String name, Callable f) {
        handlers(name).slot = f;
    }

    public synchronized void add(String name, Callable f) {
        handlers(name).added.add(f);
    }

    /**
     * Removes one occurrence; a name that was never used is ignored.
     */
    public synchronized void remove(String name, Callable f) {
        Handlers h = handlers.get(name);
        if (h != null)
            h.added.remove(f);
    }

    public synchronized void dispose() {
        for (String name : handlers.keySet()) {
            target.removeEventListener(name, handlers.get(name));
        }
        handlers.clear();
    }

    private Handlers handlers(String name) {
        if (name == null)
            throw new IllegalArgumentException();
        Handlers h = handlers.get(name);
        if (h == null) {
            h = new Handlers();
            handlers.put(name, h);
            // This happens once per name, so later set or add calls for it reuse this listener.
            target.addEventListener(name, h);
        }
        return h;
    }

    private class Handlers implements JSEventListener {
        private Callable slot;
        private List<Callable> added = new ArrayList<Callable>();

        @Override
        public void handleEvent(AbstractJSEvent event) {
            // The functions are copied under the lock so a handler can change the lists while it
            // runs; such changes apply from the next event.
            List<Callable> fs = new ArrayList<Callable>();
            synchronized (JSEventListenerProperties.this) {
                if (slot != null)
                    fs.add(slot);
                fs.addAll(added);
            }
            if (fs.isEmpty())
                return;
            JSContext context = new JSContext(frame);
            try {
                for (Callable f : fs) {
                    // Set before each call, so JSTreeNode wrappers built from this event use the
                    // runner's current top-level object.
                    event.setOwner(runner.getToplevel());
                    runner.call(f, JSEventListenerProperties.this, new Object[] { event });
                }
            } catch (Throwable t) {
                // An exception from one function skips the remaining ones for this event and is
                // shown in a dialog.
                ExceptionDialog.showDialogOnEventDispatchThread(t);
            } finally {
                context.exit();
            }
        }
    }
}

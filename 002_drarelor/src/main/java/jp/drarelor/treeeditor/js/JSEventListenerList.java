/*
 * Keeps listeners per event type name and calls those for an event's type in the order they were
 * added. A listener added twice is called twice, and remove drops one entry. Registration is
 * synchronized; notify copies the list under the lock and calls the handlers outside it.
 */
package jp.drarelor.treeeditor.js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The listeners of a JSDispatchable, by event type.
 */
public class JSEventListenerList {
    private HashMap<String, List<JSEventListener>> listeners;

    /**
     * The owner is only checked for null and is not stored.
     */
    public JSEventListenerList(JSDispatchable owner) {
        if (owner == null)
            throw new IllegalArgumentException();
        this.listeners = new HashMap<String, List<JSEventListener>>();
    }

    public synchronized void addEventListener(String name, JSEventListener l) {
        if (name == null || l == null)
            throw new IllegalArgumentException();
        List<JSEventListener> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<JSEventListener>();
            listeners.put(name, list);
        }
        list.add(l);
    }

    public synchronized void removeEventListener(String name, JSEventListener l) {
        if (name == null || l == null)
            throw new IllegalArgumentException();
        List<JSEventListener> list = listeners.get(name);
        if (list != null)
            list.remove(l);
    }

    public void notify(AbstractJSEvent event) {
        if (event == null)
            throw new IllegalArgumentException();
        List<JSEventListener> copy;
        synchronized (this) {
            List<JSEventListener> list = listeners.get(event.getType());
            // A type that never had a listener added does nothing.
            if (list == null)
                return;
            // handlers may add or remove listeners while they run
            copy = new ArrayList<JSEventListener>(list);
        }
        for (JSEventListener l : copy) {
            // A listener that throws stops the rest from being called, and the exception leaves
            // notify.
            l.handleEvent(event);
        }
    }
}

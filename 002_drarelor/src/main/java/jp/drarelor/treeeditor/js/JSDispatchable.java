package jp.drarelor.treeeditor.js;

/**
 * A source of events for scripts.
 */
public interface JSDispatchable {
    void addEventListener(String name, JSEventListener l);

    void removeEventListener(String name, JSEventListener l);
}

/*
 * Receives each event fired for the type it was registered under.
 */
package jp.drarelor.treeeditor.js;

public interface JSEventListener {
    void handleEvent(AbstractJSEvent event);
}

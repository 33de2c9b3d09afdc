/*
 * A component whose children scripts can read as a NodeList.
 */
package jp.drarelor.treeeditor.js;

public interface JSContainer<T> extends JSComponent<T> {
    JSChildNodes<JSComponent<T>> getChildNodes();
}

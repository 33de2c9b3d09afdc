/*
 * Creates menu items, separators and submenus as components that a container can then append.
 */
package jp.drarelor.treeeditor.js;

import org.mozilla.javascript.Callable;

/**
 * Factory of menu parts.
 */
public interface JSMenu<T> {
    JSComponent<T> createMenuItem(String text, Callable callable);

    JSComponent<T> createSeparator();

    JSContainer<T> createMenuContainer(String text);
}

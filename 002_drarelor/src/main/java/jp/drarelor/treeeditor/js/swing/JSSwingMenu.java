/*
 * Wraps a Swing menu for scripts as a menu item that is also a container: both reading and
 * appending children go through the menu's popup menu, using the childNodes and append helpers it
 * inherits.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;

import javax.swing.JMenu;

import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSWindow;

/**
 * A menu seen from scripts: items can be appended to it.
 */
public class JSSwingMenu extends JSSwingMenuItem implements JSContainer<Component> {
    private JMenu menu;

    public JSSwingMenu(JSWindow owner, JMenu menu) {
        super(owner, menu);
        this.menu = menu;
    }

    @Override
    public JSChildNodes<JSComponent<Component>> getChildNodes() {
        return childNodes(menu.getPopupMenu());
    }

    public JSComponent<Component> appendChild(JSComponent<Component> node) {
        return append(menu.getPopupMenu(), node);
    }
}

/*
 * Wraps a Swing menu bar for scripts as a container whose child nodes are built from the bar's own
 * components by the inherited childNodes helper.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;

import javax.swing.JMenuBar;

import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSWindow;

/**
 * The menu bar seen from scripts: its menus are its child nodes.
 */
public class JSSwingMenuBar extends JSSwingComponent implements JSContainer<Component> {
    private JMenuBar menuBar;

    public JSSwingMenuBar(JSWindow owner, JMenuBar menuBar) {
        super(owner, menuBar);
        this.menuBar = menuBar;
    }

    /**
     * Unlike JSSwingMenu, no appendChild is declared here, so this class gives scripts only read
     * access to the children.
     */
    @Override
    public JSChildNodes<JSComponent<Component>> getChildNodes() {
        return childNodes(menuBar);
    }
}

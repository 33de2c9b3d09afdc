package jp.drarelor.treeeditor.js.swing;

import javax.swing.JMenuItem;

import jp.drarelor.treeeditor.js.JSWindow;

/**
 * A menu item seen from scripts.
 */
public class JSSwingMenuItem extends JSSwingComponent {
    public JSSwingMenuItem(JSWindow owner, JMenuItem item) {
        super(owner, item);
    }
}

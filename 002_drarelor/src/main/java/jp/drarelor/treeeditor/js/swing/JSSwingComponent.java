/*
 * Wraps a Swing component for scripts and ties its place in a parent to the window: handing it out
 * for attach registers the component with the window together with a callback that detaches it,
 * and handing it out for detach unregisters it. Subclasses for menus and menu bars use the
 * protected helpers to list children as script wrappers and to append script components to a Swing
 * container.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSWindow;

/**
 * A Swing component seen from scripts. Attaching it registers it with the app,
 * so that detaching the app removes it from its parent again.
 */
public class JSSwingComponent implements JSComponent<Component> {
    protected JSWindow owner;
    private Component component;

    public JSSwingComponent(JSWindow owner, Component component) {
        if (owner == null || component == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.component = component;
    }

    @Override
    public Component getCore() {
        return component;
    }

    @Override
    public Component getCoreForAttach(AttachContext<Component> context) {
        if (context == null)
            throw new IllegalArgumentException();
        owner.registerJSComponent(component, context);
        return component;
    }

    @Override
    public Component getCoreForDetach() {
        owner.unregisterJSComponent(component);
        return component;
    }

    /** Wraps a child component of a menu or menu bar. */
    protected JSComponent<Component> wrap(Component c) {
        // JMenu is tested first because it is a subclass of JMenuItem and would otherwise be
        // wrapped as a plain item.
        if (c instanceof JMenu)
            return new JSSwingMenu(owner, (JMenu)c);
        if (c instanceof JMenuItem)
            return new JSSwingMenuItem(owner, (JMenuItem)c);
        return new JSSwingComponent(owner, c);
    }

    // The container operations of JSSwingMenu and JSSwingMenuBar.

    protected JSChildNodes<JSComponent<Component>> childNodes(final Container target) {
        return new JSChildNodes<JSComponent<Component>>(owner.getScope()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected int getLength() {
                // A live view: length and items are read from the container on each access, and
                // each item gets a new wrapper.
                return target.getComponentCount();
            }

            @Override
            protected JSComponent<Component> item(int index) {
                return wrap(target.getComponent(index));
            }
        };
    }

    /** Adds <code>node</code> at the end. */
    protected JSComponent<Component> append(final Container target, JSComponent<Component> node) {
        if (node == null)
            throw new IllegalArgumentException();
        // The callback is registered before the add, so when it runs the component is removed from
        // this container and the container is revalidated and repainted.
        Component c = node.getCoreForAttach(new AttachContext<Component>() {
            @Override
            public void detachFromParent(Component core) {
                target.remove(core);
                refresh(target);
            }
        });
        target.add(c);
        refresh(target);
        return node;
    }

    private static void refresh(Container target) {
        target.revalidate();
        target.repaint();
    }
}

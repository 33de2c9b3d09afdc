/*
 * Wraps a ContainerDef. The public constructor uses the window's popup item definitions, and
 * createMenuContainer builds a new instance around a fresh submenu definition. appendChild adds an
 * item's core to the container and records it with the app context, along with a callback that
 * removes it. The panel's menu cache is cleared after each add or removal. Items and separators
 * belong to no container until they are appended.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.SeparatorDef;
import jp.drarelor.treeeditor.TreeEditorPanel;

import org.mozilla.javascript.Callable;

/**
 * <code>window.popup</code>: the app items of the node context menu (or one of its submenus).
 * Items are ItemDefs in the window's popup definitions; detaching the app removes them.
 */
public class JSPopupMenu implements JSMenu<ItemDef>, JSContainer<ItemDef> {
    private JSAppContext owner;
    private JSWindow window;
    private ContainerDef container;

    public JSPopupMenu(JSAppContext owner, JSWindow window) {
        this(owner, window, window.getCore().getContext().getPopupItemDefs());
    }

    private JSPopupMenu(JSAppContext owner, JSWindow window, ContainerDef container) {
        if (owner == null || window == null || container == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.window = window;
        this.container = container;
    }

    @Override
    public JSComponent<ItemDef> createMenuItem(String text, Callable callable) {
        if (text == null || callable == null)
            throw new IllegalArgumentException();
        // Accelerator 0 means no key; when the item is chosen, the runner runs the function as one
        // undoable step.
        return new Item(new JSActionDef(owner.getJSRunner(), window.getScope(), text, callable, 0));
    }

    @Override
    public JSComponent<ItemDef> createSeparator() {
        return new Item(new SeparatorDef());
    }

    @Override
    public JSContainer<ItemDef> createMenuContainer(final String text) {
        if (text == null)
            throw new IllegalArgumentException();
        // Only the text is overridden; the new instance shares this one's owner and window.
        return new JSPopupMenu(owner, window, new ContainerDef() {
            @Override
            public String getText() {
                return text;
            }
        });
    }

    @Override
    public ItemDef getCore() {
        return container;
    }

    /**
     * The context is ignored; the same definition serves attach and detach.
     */
    @Override
    public ItemDef getCoreForAttach(AttachContext<ItemDef> context) {
        return container;
    }

    @Override
    public ItemDef getCoreForDetach() {
        return container;
    }

    public JSComponent<ItemDef> appendChild(JSComponent<ItemDef> node) {
        if (node == null)
            throw new IllegalArgumentException();
        // Captures this container, so the app context can later remove the item from the right
        // parent and refresh the menus.
        AttachContext<ItemDef> context = new AttachContext<ItemDef>() {
            @Override
            public void detachFromParent(ItemDef core) {
                container.remove(core);
                clearCache();
            }
        };
        ItemDef item = node.getCoreForAttach(context);
        container.add(item);
        owner.registerJSComponent(item, context);
        clearCache();
        return node;
    }

    @Override
    public JSChildNodes<JSComponent<ItemDef>> getChildNodes() {
        // Each call builds a live view: length and items are read from the container when
        // accessed, and every item is wrapped in a new Item, so two reads of one index give
        // different objects with the same core.
        return new JSChildNodes<JSComponent<ItemDef>>(window.getScope()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected int getLength() {
                return container.size();
            }

            @Override
            protected JSComponent<ItemDef> item(int index) {
                return new Item(container.get(index));
            }
        };
    }

    /** Makes each node panel build its context menu again. */
    private void clearCache() {
        TreeEditorPanel panel = window.getCore().getTreeEditorPanel();
        // With no panel there is nothing to refresh.
        if (panel != null)
            panel.clearCacheOfJS();
    }

    /**
     * Exposes any definition, including submenus read through getChildNodes, only as a plain
     * component without children.
     */
    private static class Item implements JSComponent<ItemDef> {
        private ItemDef def;

        public Item(ItemDef def) {
            this.def = def;
        }

        @Override
        public ItemDef getCore() {
            return def;
        }

        @Override
        public ItemDef getCoreForAttach(AttachContext<ItemDef> context) {
            return def;
        }

        @Override
        public ItemDef getCoreForDetach() {
            return def;
        }
    }
}

/*
 * Exposes one tree-editor frame to scripts run by the Rhino engine: its menu bar, popup menu,
 * selected nodes, file and settings lookups, encrypted streams and per-window event listeners.
 * Runner lookup, the application and component registration are forwarded to the owning
 * JSAppContext, while getOwnerOp and getFileManager read the JSContext current at call time, so
 * they only give answers while a script runs inside such a context. The menu and popup wrappers
 * are built on first access and then reused; the format and thumbnail managers are built anew on
 * each call. The on* accessors and add/removeEventListener use the listener properties, so they
 * must be called before dispose.
 */
package jp.drarelor.treeeditor.js;

import com.google.inject.Injector;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.js.attachment.JSFileThumbnailFactoryManager;
import jp.drarelor.treeeditor.js.io.JSFormatManager;
import jp.drarelor.treeeditor.js.model.JSTreeNodeList;
import jp.drarelor.treeeditor.js.swing.JSSwingComponent;
import jp.drarelor.treeeditor.js.swing.JSSwingMenu;
import jp.drarelor.treeeditor.js.swing.JSSwingMenuBar;
import jp.drarelor.treeeditor.js.swing.JSSwingMenuItem;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class JSWindow implements ToplevelObject, JSAppContext
{
    /**
     * Enclosing context to which runner lookup, the application and component registration are
     * delegated.
     */
    private JSAppContext owner;
    private Scriptable scope;
    private TreeEditorFrame frame;
    private MenuContainer menuContainer;
    private JSPopupMenu popupMenu;
    /**
     * Script listeners kept per event name; the on* accessors use the names "initialize", "close",
     * "open", "click", "dblclick" and "select". Set to null by dispose.
     */
    private JSEventListenerPropertiesImpl eventListenerProps;
    /**
     * Built once from the runner at construction and backs both encrypted stream methods.
     */
    private CSManager csManager;

    /**
     * All three arguments are required. The runner is read from the owner once here for the
     * CSManager, whereas getJSRunner asks the owner again on every call.
     */
    public JSWindow(JSAppContext owner, Scriptable scope, TreeEditorFrame frame)
    {
        if (owner == null || scope == null || frame == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.scope = scope;
        this.frame = frame;
        this.menuContainer = null;
        this.popupMenu = null;
        this.eventListenerProps = new JSEventListenerPropertiesImpl(frame, this);
        JSRunner jsRunner = owner.getJSRunner();
        this.csManager = new CSManager(jsRunner);
    }

    /**
     * Can be called more than once: after the first call the field is null and later calls do
     * nothing.
     */
    public void dispose()
    {
        if (this.eventListenerProps != null)
        {
            this.eventListenerProps.dispose();
            this.eventListenerProps = null;
        }
    }

    /**
     * Answers from the JSContext current at call time, not from any field of this window.
     */
    public CompositeOp getOwnerOp()
    {
        return JSContext.getCurrentContext().getOperation();
    }

    public FileManager getFileManager()
    {
        return JSContext.getCurrentContext().getFileManager();
    }

    public TreeEditorFrame getCore()
    {
        return this.frame;
    }

    /**
     * Returns the same frame object as getCore, seen through its JFrame type.
     */
    public JFrame getSwingFrame()
    {
        return this.frame;
    }
    
    public Scriptable getScope()
    {
        return this.scope;
    }

    public JSRunner getJSRunner()
    {
        return this.owner.getJSRunner();
    }

    public JSApp getMyApplication()
    {
        return this.owner.getMyApplication();
    }

    public <T> void registerJSComponent(T core, JSComponent.AttachContext<T> context)
    {
        if (core == null || context == null)
            throw new IllegalArgumentException();
        this.owner.registerJSComponent(core, context);
    }

    public <T> void unregisterJSComponent(T core)
    {
        if (core == null)
            throw new IllegalArgumentException();
        this.owner.unregisterJSComponent(core);
    }

    public Injector getInjector()
    {
        return frame.getInjector();
    }

    /**
     * Path resolution is left entirely to the runner; this method only rejects null.
     */
    public File getFile(String path)
    {
        if (path == null)
            throw new IllegalArgumentException();
        JSRunner jsRunner = this.owner.getJSRunner();
        return jsRunner.getFile(path);
    }

    public File getPersistentFile(String path)
    {
        if (path == null)
            throw new IllegalArgumentException();
        JSRunner jsRunner = this.owner.getJSRunner();
        return jsRunner.getPersistentFile(path);
    }

    /**
     * Opening and decryption are done by the CSManager, and its crypto and I/O exceptions pass to
     * the caller unchanged.
     */
    public InputStream openEncryptedInputStream(String path)
            throws IOException, NoSuchPaddingException,
                NoSuchAlgorithmException, InvalidKeyException
    {
        if (path == null)
            throw new IllegalArgumentException();
        return this.csManager.openInputStream(path);
    }

    public OutputStream openEncryptedOutputStream(String path)
            throws IOException, NoSuchPaddingException,
                NoSuchAlgorithmException, InvalidKeyException
    {
        if (path == null)
            throw new IllegalArgumentException();
        return this.csManager.openOutputStream(path);
    }

    public JSSettings getSettings()
    {
        JSRunner jsRunner = this.owner.getJSRunner();
        return jsRunner.getSettings();
    }

    /**
     * Wraps the frame's menu bar as it is on the first call; the wrapper is cached, so a menu bar
     * set on the frame afterwards is not seen.
     */
    public Object getMenu()
    {
        if (this.menuContainer == null)
            this.menuContainer = new MenuContainer(this, this.frame.getJMenuBar());
        return this.menuContainer;
    }

    /**
     * Built on the first call and the same instance returned afterwards.
     */
    public Object getPopup()
    {
        if (this.popupMenu == null)
            this.popupMenu = new JSPopupMenu(this, this);
        return this.popupMenu;
    }

    /**
     * Returns null, not an empty list, when nothing is selected, so scripts must test for null;
     * with three nodes selected the list holds those three.
     */
    public JSChildNodes<JSComponent<TreeNode>> getSelectedNodes()
    {
        TreeNode[] nodes = this.frame.getTreeEditorPanel().getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
        if (nodes == null) return null;
        if (nodes.length == 0) return null;
        return new JSTreeNodeList(this, this.frame.getModel(), nodes);
    }

    /**
     * Same as getSelectedNodes but asks the panel for SELECTED_ROOT_ONLY, and also returns null on
     * an empty selection.
     */
    public JSChildNodes<JSComponent<TreeNode>> getToplevelSelectedNodes()
    {
        TreeNode[] nodes = this.frame.getTreeEditorPanel().getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);
        if (nodes == null) return null;
        if (nodes.length == 0) return null;
        return new JSTreeNodeList(this, this.frame.getModel(), nodes);
    }

    /**
     * Each getter/setter pair reads or writes the listener slot of one fixed event name; the
     * setter passes the callable through unchecked, null included.
     */
    public Callable getOninitialize()
    {
        return this.eventListenerProps.get("initialize");
    }

    public void setOninitialize(Callable f)
    {
        this.eventListenerProps.set("initialize", f);
    }

    public Callable getOnclose()
    {
        return this.eventListenerProps.get("close");
    }

    public void setOnclose(Callable f)
    {
        this.eventListenerProps.set("close", f);
    }

    public void setOnopen(Callable f)
    {
        this.eventListenerProps.set("open", f);
    }

    public Callable getOnopen()
    {
        return this.eventListenerProps.get("open");
    }

    public void setOnclick(Callable f)
    {
        this.eventListenerProps.set("click", f);
    }

    public Callable getOnclick()
    {
        return this.eventListenerProps.get("click");
    }

    public void setOndblclick(Callable f)
    {
        this.eventListenerProps.set("dblclick", f);
    }

    public Callable getOndblclick()
    {
        return this.eventListenerProps.get("dblclick");
    }

    public void setOnselect(Callable f)
    {
        this.eventListenerProps.set("select", f);
    }

    public Callable getOnselect()
    {
        return this.eventListenerProps.get("select");
    }

    public TreeNodePanel getPanelByNode(TreeNode node)
    {
        if (node == null)
            throw new IllegalArgumentException();
        TreeEditorPanel panel = this.frame.getTreeEditorPanel();
        return panel.getPanel(node);
    }

    /**
     * The name is not checked against the fixed event names, so any event name can be listened to
     * here.
     */
    public void addEventListener(String name, Callable f)
    {
        if (name == null || f == null)
            throw new IllegalArgumentException();
        this.eventListenerProps.add(name, f);
    }

    public void removeEventListener(String name, Callable f)
    {
        if (name == null || f == null)
            throw new IllegalArgumentException();
        this.eventListenerProps.remove(name, f);
    }

    /**
     * A new manager is created on every call, so two reads of this property give two different
     * objects.
     */
    public JSFormatManager getFormatManager()
    {
        return new JSFormatManager(this, this.owner.getJSRunner(), this.frame);
    }

    public JSFileThumbnailFactoryManager getThumbnailManager()
    {
        return new JSFileThumbnailFactoryManager(this, this.owner.getJSRunner(), this.frame);
    }

    /**
     * Menu bar wrapper given to scripts: exposes the bar's first three menus and builds new items,
     * separators and submenus that share this window as their owner.
     */
    public class MenuContainer extends JSSwingMenuBar implements JSMenu<Component>
    {
        private JSWindow owner;
        private JSSwingMenu fileMenu, editMenu, helpMenu;

        public MenuContainer(
                JSWindow owner,
                JMenuBar menuBar)
        {
            // The superclass constructor must run first, so a null menuBar reaches it before this
            // check.
            super(owner, menuBar);
            if (owner == null || menuBar == null)
                throw new IllegalArgumentException();
            this.owner = owner;
            this.fileMenu = null;
            this.editMenu = null;
            this.helpMenu = null;
            this.init(owner, menuBar);
        }

        public JSSwingMenu getFile()
        {
            return this.fileMenu;
        }

        public JSSwingMenu getEdit()
        {
            return this.editMenu;
        }

        public JSSwingMenu getHelp()
        {
            return this.helpMenu;
        }

        /**
         * The item's action uses this window's runner and scope, with 0 as its last ActionDef
         * argument; WidgetMaker builds the JMenuItem from the frame and injector. The item is
         * returned, not added to any menu.
         */
        @Override
            public JSComponent<Component> createMenuItem(String text, Callable callable)
            {
                if (text == null || callable == null)
                    throw new IllegalArgumentException();
                ActionDef def = new JSActionDef(
                        this.owner.getJSRunner(),
                        JSWindow.this.scope,
                        text, callable, 0);
                JMenuItem item = WidgetMaker.createMenuItem(JSWindow.this.frame, def, JSWindow.this.getInjector());
                return new JSSwingMenuItem(this.owner, item);
            }

        @Override
            public JSComponent<Component> createSeparator()
            {
                return new JSSwingComponent(this.owner, new JSeparator());
            }

        @Override
            public JSContainer<Component> createMenuContainer(String text)
            {
                if (text == null)
                    throw new IllegalArgumentException();
                return new JSSwingMenu(this.owner, new JMenu(text));
            }

        // Maps the first three menus of the bar to file, edit and help.
        private void init(JSWindow owner, JMenuBar menuBar)
        {
            // Only JMenu children are collected, so separators or other components in the bar do
            // not shift the indexes. A bar with two menus leaves help null, and any fourth or
            // later menu gets no getter.
            if (owner == null)
                throw new IllegalArgumentException();
            ArrayList<JMenu> menus = new ArrayList<>();
            for (int i = 0; i < menuBar.getComponentCount(); i++)
            {
                Component comp = menuBar.getComponent(i);
                if (comp instanceof JMenu)
                    menus.add((JMenu)comp);
            }
            for (int i = 0; i < menus.size(); i++)
            {
                if (i == 0)
                    this.fileMenu = new JSSwingMenu(owner, menus.get(0));
                else if (i == 1)
                    this.editMenu = new JSSwingMenu(owner, menus.get(1));
                else if (i == 2)
                    this.helpMenu = new JSSwingMenu(owner, menus.get(2));
            }
        }
    }

    /**
     * Supplies the listener properties with this window as the script-side `this`; the frame is
     * passed twice to the superclass constructor.
     */
    private class JSEventListenerPropertiesImpl extends JSEventListenerProperties
    {
        private JSWindow owner;

        public JSEventListenerPropertiesImpl(TreeEditorFrame frame, JSWindow owner)
        {
            super(owner.getJSRunner(), frame, frame);
            this.owner = owner;
        }

        /**
         * Wraps this window as a Java object in the window's scope, so listeners see the window as
         * `this`. It needs the runner's executing context and throws IllegalStateException when no
         * script is running.
         */
        @Override
        public Scriptable getThis()
        {
            WrapFactory wf = new WrapFactory();
            Context cx = this.owner.getJSRunner().getExecutingContext();
            if (cx == null) throw new IllegalStateException();
            return wf.wrapAsJavaObject(cx, JSWindow.this.scope, this.owner, this.owner.getClass());
        }
    }
}

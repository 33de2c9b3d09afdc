/*
 * Runs one app folder's script inside one editor window. The constructor reads the properties and
 * fails if the package id is missing. attach builds a runner whose data folder is named by the id,
 * sets up the scope, runs the script and fires "attach". detach fires "detach", then always
 * removes the registered components and handlers. The class loader survives a normal detach; a
 * FULL detach drops it and reads the properties again.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * One app (a folder with package.properties and a script) in one window.
 * Attaching makes a fresh scope with the globals <code>window</code>, <code>document</code>
 * and <code>beitel</code>, runs the script and fires the app's <code>attach</code> event;
 * detaching fires <code>detach</code>, removes what the app added and drops its handlers.
 */
public class AppJSStartup extends JSStartup implements JSApp, JSDispatchable, JSAppContext {
    public static final String PROPERTIES = "package.properties";
    public static final String KEY_ID = "package.id";
    public static final String KEY_VERSION = "package.version";
    public static final String KEY_SCRIPT = "package.script";
    public static final String DEFAULT_SCRIPT = "main.js";
    /** Parent of the apps' data folders (one per package id). */
    public static final File DATA_DIR = new File("data");

    private File dir;
    private Properties props;
    private AppClassLoader classLoader;
    private JSRunner runner;
    private JSWindow window;
    private JSDocument document;
    private JSEventListenerList listeners;
    private Map<Object, JSComponent.AttachContext<Object>> components;

    public AppJSStartup(File dir) throws IOException {
        if (dir == null)
            throw new IllegalArgumentException();
        this.dir = dir;
        this.props = readProperties();
        this.listeners = new JSEventListenerList(this);
        this.components = new LinkedHashMap<Object, JSComponent.AttachContext<Object>>();
    }

    @Override
    public String getId() {
        return props.getProperty(KEY_ID);
    }

    @Override
    public String getVersion() {
        return props.getProperty(KEY_VERSION);
    }

    @Override
    public synchronized void attach(TreeEditorFrame frame) {
        if (frame == null)
            throw new IllegalArgumentException();
        // A non-null runner means the app is already attached, so a second attach does nothing.
        if (runner != null)
            return;
        try {
            // The loader is made lazily and kept across detaches other than FULL; if it fails, the
            // app stays unattached.
            if (classLoader == null)
                classLoader = createClassLoader();
        } catch (IOException e) {
            ExceptionDialog.showDialogOnEventDispatchThread(e);
            return;
        }
        runner = new JSRunner(frame, dir, new File(DATA_DIR, getId()), classLoader);
        window = new JSWindow(this, runner.getScope(), frame);
        document = new JSDocument(runner, runner.getScope(), frame);
        // The toplevel is set before the globals are put, so the document is in place before the
        // script runs.
        runner.setToplevel(document);
        runner.put("window", window);
        runner.put("document", document);
        runner.put("beitel", new JSAppBeitel(this, this, runner.getScope(), frame));
        // The frame learns of the app before the script runs.
        frame.notifyActivated(this);
        JSContext context = new JSContext(frame);
        // A script error is shown but does not stop the attach: the context is still exited and
        // "attach" still fires, so handlers the script registered before failing do run.
        try {
            runner.evaluateFile(new File(dir, props.getProperty(KEY_SCRIPT, DEFAULT_SCRIPT)));
        } catch (Throwable t) {
            ExceptionDialog.showDialogOnEventDispatchThread(t);
        } finally {
            context.exit();
        }
        listeners.notify(new DefaultJSEvent("attach"));
    }

    @Override
    public synchronized boolean detach(TreeEditorFrame frame, JSApp.DetachMode mode) {
        if (frame == null || mode == null)
            throw new IllegalArgumentException();
        if (runner == null)
            return false;
        try {
            listeners.notify(new DefaultJSEvent("detach"));
        } finally {
            // Cleanup runs in finally, so a throwing "detach" handler cannot leave components or
            // the runner behind.
            List<Object> cores = new ArrayList<Object>(components.keySet());
            // The LinkedHashMap keeps registration order, and this loop undoes it backwards: for
            // A, B, C it detaches C, then B, then A.
            for (int i = cores.size() - 1; i >= 0; i--) {
                Object core = cores.get(i);
                components.remove(core).detachFromParent(core);
            }
            window.dispose();
            document.dispose();
            // A fresh list drops every handler of this run, so a later attach starts with none.
            listeners = new JSEventListenerList(this);
            window = null;
            document = null;
            runner = null;
            frame.notifyDeactivated(this);
            // Only FULL resets, so a plain detach and re-attach reuses the loaded jars.
            if (mode == JSApp.DetachMode.FULL)
                reset();
        }
        return true;
    }

    @Override
    public void addEventListener(String name, JSEventListener l) {
        listeners.addEventListener(name, l);
    }

    @Override
    public void removeEventListener(String name, JSEventListener l) {
        listeners.removeEventListener(name, l);
    }

    @Override
    public JSRunner getJSRunner() {
        return runner;
    }

    @Override
    public JSApp getMyApplication() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void registerJSComponent(T core, JSComponent.AttachContext<T> context) {
        // The unchecked cast is needed so contexts of any type share one map; each stays paired
        // with its own core key.
        components.put(core, (JSComponent.AttachContext<Object>)context);
    }

    @Override
    public <T> void unregisterJSComponent(T core) {
        components.remove(core);
    }

    /** Drops the class loader (jars load again) and reads package.properties again. */
    private void reset() {
        try {
            if (classLoader != null)
                classLoader.dispose();
            classLoader = null;
            // If reading fails, props keeps the old value while the class loader is already null;
            // the next attach makes a new one.
            props = readProperties();
        } catch (IOException e) {
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }
    }

    private AppClassLoader createClassLoader() throws IOException {
        AppClassLoader cl = new AppClassLoader(AppJSStartup.class.getClassLoader());
        cl.addFile(dir);
        File[] files = dir.listFiles();
        // Adds only the jars lying directly in the app folder, not those in subfolders; if listing
        // fails, only the folder itself is added.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".jar"))
                cl.addFile(files[i]);
        }
        return cl;
    }

    private Properties readProperties() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, PROPERTIES))) {
            p.load(in);
        }
        // The id is required because it names the app's data folder; a missing id makes the
        // constructor fail.
        if (p.getProperty(KEY_ID) == null)
            throw new IOException(KEY_ID + " is missing: " + dir);
        return p;
    }
}

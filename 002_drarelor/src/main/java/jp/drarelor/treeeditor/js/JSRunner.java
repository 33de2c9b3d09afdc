package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Holds the Rhino scope of one app in one window and runs its scripts.
 */
public class JSRunner {
    private TreeEditorFrame frame;
    private File appDir;
    private File dataDir;
    private ClassLoader classLoader;
    private ScriptableObject scope;
    private JSSettings settings;
    private ToplevelObject toplevel;

    /**
     * @param frame the window the app runs in.
     * @param appDir the app folder, base of {@link #getFile(String)}.
     * @param dataDir the app's data folder, base of {@link #getPersistentFile(String)}.
     * @param classLoader the loader scripts see through <code>Packages</code>.
     */
    public JSRunner(TreeEditorFrame frame, File appDir, File dataDir, ClassLoader classLoader) {
        if (frame == null || appDir == null || dataDir == null || classLoader == null)
            throw new IllegalArgumentException();
        this.frame = frame;
        this.appDir = appDir;
        this.dataDir = dataDir;
        this.classLoader = classLoader;
        this.settings = null;
        ClassLoader prev = enter();
        try {
            // Packages.* of this scope look classes up in the app's loader
            this.scope = new ImporterTopLevel(Context.getCurrentContext());
        } finally {
            exit(prev);
        }
    }

    TreeEditorFrame getFrame() {
        return frame;
    }

    /** The owner of the nodes that events hand to this app's scripts (its document). */
    ToplevelObject getToplevel() {
        return toplevel;
    }

    void setToplevel(ToplevelObject toplevel) {
        this.toplevel = toplevel;
    }

    public Scriptable getScope() {
        return scope;
    }

    /** @return the Context entered on this thread, or <code>null</code> outside any script run. */
    public Context getExecutingContext() {
        return Context.getCurrentContext();
    }

    public File getFile(String path) {
        return new File(appDir, path);
    }

    public File getPersistentFile(String path) {
        File f = new File(dataDir, path);
        f.getParentFile().mkdirs();
        return f;
    }

    public synchronized JSSettings getSettings() {
        if (settings == null)
            settings = new JSSettings(getPersistentFile(JSSettings.FILENAME));
        return settings;
    }

    /** Sets a global variable of the scope to a Java object. */
    public void put(String name, Object value) {
        ClassLoader prev = enter();
        try {
            ScriptableObject.putProperty(scope, name, Context.javaToJS(value, scope));
        } finally {
            exit(prev);
        }
    }

    public void evaluateFile(File file) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        ClassLoader prev = enter();
        try {
            Context.getCurrentContext().evaluateReader(scope, in, file.getPath(), 1, null);
        } finally {
            exit(prev);
            in.close();
        }
    }

    /** Calls a function with <code>this</code> = the scope; errors propagate. */
    public Object evaluate(Callable f, Object[] args) {
        return call(f, null, args);
    }

    public boolean evaluateWithBooleanReturn(Callable f, Object[] args) {
        ClassLoader prev = enter();
        try {
            return Context.toBoolean(call(f, null, args));
        } finally {
            exit(prev);
        }
    }

    /** Calls a function; <code>thisObj</code> is made inside the entered Context (null: the scope). */
    Object call(Callable f, JSEventListenerProperties thisObj, Object[] args) {
        if (f == null || args == null)
            throw new IllegalArgumentException();
        ClassLoader prev = enter();
        try {
            Context cx = Context.getCurrentContext();
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++)
                jsArgs[i] = Context.javaToJS(args[i], scope);
            Scriptable self = thisObj == null ? scope : thisObj.getThis();
            return f.call(cx, scope, self, jsArgs);
        } finally {
            exit(prev);
        }
    }

    /** Enters a Context (nested calls share it) and returns the loader to restore. */
    private ClassLoader enter() {
        Context cx = Context.enter();
        ClassLoader prev = cx.getApplicationClassLoader();
        cx.setApplicationClassLoader(classLoader);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return prev;
    }

    private void exit(ClassLoader prev) {
        Context.getCurrentContext().setApplicationClassLoader(prev);
        Context.exit();
    }
}

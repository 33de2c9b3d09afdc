/*
 * Exposes an attached JS app to scripts. The app passed to the constructor is held as an
 * AppJSStartup, its id and version are passed through, and attach, detach and reload are forwarded
 * to it along with the frame. Event listeners live in an inner properties object keyed by event
 * name, and the onattach and ondetach properties use the keys "attach" and "detach". Both detach
 * and reload clear the tree editor panel's JS cache afterwards, even when the detach throws.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * The JS object to manage attached JS app.
 */
public class JSAppBeitel extends AbstractJSBeitel {
    private AppJSStartup appJs;
    private JSEventListenerPropertiesImpl eventListenerProps;

    public JSAppBeitel(JSAppContext owner, JSApp app, Scriptable scope, TreeEditorFrame frame) {
        super(owner, scope, frame);

        // The cast throws ClassCastException unless the app is an AppJSStartup, which getId and
        // getVersion rely on.
        this.appJs = (AppJSStartup)app;
        this.eventListenerProps =
            new JSEventListenerPropertiesImpl(owner.getJSRunner(), frame, this);
    }

    public void addEventListener(String name, Callable f) {
        // Null names or functions are rejected before they reach the listener store.
        if (name == null || f == null)
            throw new IllegalArgumentException();

        this.eventListenerProps.add(name, f);
    }

    public void removeEventListener(String name, Callable f) {
        if (name == null || f == null)
            throw new IllegalArgumentException();

        this.eventListenerProps.remove(name, f);
    }

    public Callable getOnattach() {
        return this.eventListenerProps.get("attach");
    }

    public void setOnattach(Callable f) {
        this.eventListenerProps.set("attach", f);
    }

    public Callable getOndetach() {
        return this.eventListenerProps.get("detach");
    }

    public void setOndetach(Callable f) {
        this.eventListenerProps.set("detach", f);
    }

    public String getId() {
        return this.appJs.getId();
    }

    public String getVersion() {
        return this.appJs.getVersion();
    }

    public void reload(boolean forceFull) {
        JSApp app = appJs;
        JSApp.DetachMode mode = JSApp.DetachMode.AS_NEEDED;
        if (forceFull)
            mode = JSApp.DetachMode.FULL;

        boolean detached = false;
        try {
            // The cache is cleared in finally, so a throwing detach still drops it, and the
            // exception then skips the re-attach.
            detached = app.detach(frame, mode);
        }
        finally {
            /* Removes the cache. */
            if (frame.getTreeEditorPanel() != null)
                frame.getTreeEditorPanel().clearCacheOfJS();
        }

        /* Re-attaches only if the app was detached. */
        if (detached) {
            // A false detach result skips attach entirely.
            app.attach(frame);
        }

        return;
    }

    public void attach() {
        JSApp app = appJs;

        app.attach(frame);
    }

    public boolean detach(boolean forceFull) {
        JSApp.DetachMode mode = JSApp.DetachMode.AS_NEEDED;
        if (forceFull)
            mode = JSApp.DetachMode.FULL;

        JSApp app = appJs;
        try {
            // The result reaches the script only after the cache has been cleared.
            return app.detach(frame, mode);
        }
        finally {
            /* Removes the cache. */
            if (frame.getTreeEditorPanel() != null)
                frame.getTreeEditorPanel().clearCacheOfJS();
        }
    }

    private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {
        private JSAppBeitel owner;

        public JSEventListenerPropertiesImpl(JSRunner runner, TreeEditorFrame frame, JSAppBeitel owner) {
            // The listener store is tied to the same app instance that the outer object holds.
            super(runner, frame, JSAppBeitel.this.appJs);
            this.owner = owner;
        }

        @Override
        public Scriptable getThis() {
            WrapFactory wf = new WrapFactory();
            Context cx = JSAppBeitel.this.owner.getJSRunner().getExecutingContext();
            // Wrapping needs a context currently executing on the runner, so calling this outside
            // a script run throws IllegalStateException.
            if (cx == null)
                throw new IllegalStateException();

            // Listeners receive the outer JSAppBeitel, wrapped as a Java object in the outer
            // scope, as their this value.
            return wf.wrapAsJavaObject(cx, JSAppBeitel.this.scope, owner, owner.getClass());
        }
    }
}

package jp.drarelor.treeeditor.js;

/**
 * The context of one app in one window.
 */
public interface JSAppContext {
    JSRunner getJSRunner();

    JSApp getMyApplication();

    /** Records a UI piece the app added, so that detaching the app removes it. */
    <T> void registerJSComponent(T core, JSComponent.AttachContext<T> context);

    <T> void unregisterJSComponent(T core);
}

package jp.drarelor.treeeditor.js;

/**
 * The apps active in a window.
 */
public interface JSAppCollection {
    void notifyActivated(JSApp app);

    void notifyDeactivated(JSApp app);

    Iterable<JSApp> getApplications();
}

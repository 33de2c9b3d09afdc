package jp.drarelor.treeeditor.js;

/**
 * A Java object that scripts attach to and detach from a parent, DOM-like.
 */
public interface JSComponent<T> {
    interface AttachContext<T> {
        void detachFromParent(T core);
    }

    T getCore();

    T getCoreForAttach(AttachContext<T> context);

    T getCoreForDetach();
}

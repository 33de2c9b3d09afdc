/*
 * Both callbacks pass the context, so one listener can watch several contexts.
 */
package jp.drarelor.treeeditor;

/**
 * TreeEditorContext の変更を受け取るリスナです。
 */
public interface TreeEditorContextListener {

	public void configUpdated(TreeEditorContext context);

	public void dirtyChanged(TreeEditorContext context);
}

/*
 * Both callbacks receive the frame itself, so one listener can observe several frames.
 */
package jp.drarelor.treeeditor;

/**
 * TreeEditorFrame の開始と終了を受け取るリスナです。
 */
public interface TreeEditorFrameListener {

	public void frameStarted(TreeEditorFrame frame);

	public void frameStopped(TreeEditorFrame frame);
}

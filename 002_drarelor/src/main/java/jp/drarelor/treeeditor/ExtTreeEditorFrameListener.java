/*
 * A frame listener that is also told when a TreeEditorFrame's parts have been created.
 */
package jp.drarelor.treeeditor;

/**
 * フレームの部品が作られたことも受け取るリスナです。
 */
public interface ExtTreeEditorFrameListener extends TreeEditorFrameListener {

	public void frameCreated(TreeEditorFrame frame);
}

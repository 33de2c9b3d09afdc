/*
 * Callbacks from a TreeEditorPanel; focusChanged also carries the focused node and column index,
 * while the other four pass only the panel.
 */
package jp.drarelor.treeeditor;

/**
 * TreeEditorPanel の変更を受け取るリスナです。
 */
public interface TreeEditorPanelListener {

	public void modelChanged(TreeEditorPanel source);

	public void structureChanged(TreeEditorPanel source);

	public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int colIndex);

	public void selectionRendererChanged(TreeEditorPanel source);

	public void selectionChanged(TreeEditorPanel source);
}

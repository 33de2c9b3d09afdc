/*
 * Each callback passes the row panel; focus changes also give the column index.
 */
package jp.drarelor.treeeditor;

/**
 * TreeNodePanel の変更を受け取るリスナです。
 */
public interface TreeNodePanelListener {

	public void focusChanged(TreeNodePanel source, int colIndex);

	public void selectionChanged(TreeNodePanel source);
}

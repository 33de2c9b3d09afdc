/*
 * Receives the model that changed, so the new selection can be read from it.
 */
package jp.drarelor.treeeditor;

/**
 * SelectionModel の変更を受け取るリスナです。
 */
public interface SelectionModelListener {

	public void selectionChanged(SelectionModel source);
}

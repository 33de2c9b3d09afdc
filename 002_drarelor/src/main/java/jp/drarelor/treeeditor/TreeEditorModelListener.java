/*
 * Called with the model and its new selection model when that selection model changes.
 */
package jp.drarelor.treeeditor;

public interface TreeEditorModelListener {

	public void selectionModelChanged(TreeEditorModel source, SelectionModel selectionModel);
}

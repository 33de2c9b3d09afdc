/*
 * Read access by index to the selected elements, plus registration of listeners for change
 * notices.
 */
package jp.drarelor.treeeditor;

/**
 * 選択されたセルの一覧です。
 */
public interface SelectionModel {

	public int size();

	public SelectionElement get(int index);

	public void addSelectionListener(SelectionModelListener l);

	public void removeSelectionListener(SelectionModelListener l);
}

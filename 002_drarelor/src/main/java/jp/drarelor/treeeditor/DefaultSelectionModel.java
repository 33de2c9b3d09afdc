/*
 * Tracks the editor's selection as the single focused cell, following focus-change and
 * structure-change callbacks from TreeEditorPanel. focusChanged replaces the selection and
 * structureChanged drops nodes no longer under the model's root; each notifies listeners only when
 * something changed. The lists are guarded by this object's lock, and listeners are always called
 * outside it.
 */
package jp.drarelor.treeeditor;

import java.util.ArrayList;

/**
 * フォーカスのあるセルを選択とする SelectionModel です。パネルのフォーカス変更を追います。
 */
public class DefaultSelectionModel implements SelectionModel, TreeEditorPanelListener {

	private TreeEditorModel model;

	/**
	 * Holds at most one element, since focusChanged replaces its contents and structureChanged
	 * only removes.
	 */
	private ArrayList<SelectionElement> elements = new ArrayList<SelectionElement>();

	private ArrayList<SelectionModelListener> listeners = new ArrayList<SelectionModelListener>();

	public DefaultSelectionModel(TreeEditorModel model) {
		if (model == null)
			throw new IllegalArgumentException();
		this.model = model;
	}

	@Override
	public synchronized int size() {
		return elements.size();
	}

	@Override
	public synchronized SelectionElement get(int index) {
		return elements.get(index);
	}

	@Override
	public synchronized void addSelectionListener(SelectionModelListener l) {
		if (l == null)
			throw new IllegalArgumentException();
		listeners.add(l);
	}

	@Override
	public synchronized void removeSelectionListener(SelectionModelListener l) {
		if (l == null)
			throw new IllegalArgumentException();
		listeners.remove(l);
	}

	@Override
	public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int colIndex) {
		// 別の文書を表示しているパネルからの通知は無視する
		if (source.getModel() != model || focusedNode == null)
			return;

		SelectionElement elem = new SelectionElement(focusedNode, colIndex);
		synchronized (this) {
			// Refocusing the same cell, equal by SelectionElement.equals, changes nothing and
			// sends no notice.
			if (elements.size() == 1 && elements.get(0).equals(elem))
				return;
			elements.clear();
			elements.add(elem);
		}
		fireSelectionChanged();
	}

	@Override
	public void structureChanged(TreeEditorPanel source) {
		// 木から外れたノードの選択を外す
		boolean changed = false;
		synchronized (this) {
			// Walks backwards, so removing an element does not shift those not yet checked.
			for (int i = elements.size() - 1; i >= 0; i--) {
				if (TreeNodeUtil.searchRootNode(elements.get(i).getNode()) != model.getRootNode()) {
					elements.remove(i);
					changed = true;
				}
			}
		}
		if (changed)
			fireSelectionChanged();
	}

	@Override
	public void modelChanged(TreeEditorPanel source) {
	}

	@Override
	public void selectionRendererChanged(TreeEditorPanel source) {
	}

	@Override
	public void selectionChanged(TreeEditorPanel source) {
	}

	private void fireSelectionChanged() {
		SelectionModelListener[] ls;
		synchronized (this) {
			// Listeners are copied under the lock and called without it, so a listener can add or
			// remove listeners during a notice.
			ls = listeners.toArray(new SelectionModelListener[0]);
		}
		for (SelectionModelListener l : ls)
			l.selectionChanged(this);
	}
}

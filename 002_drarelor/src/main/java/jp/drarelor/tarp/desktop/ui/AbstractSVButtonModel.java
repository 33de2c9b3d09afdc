/*
 * Stores the selected value together with the index of the list it came from, and notifies
 * listeners when either changes.
 */
package jp.drarelor.tarp.desktop.ui;

import java.util.ArrayList;

/**
 * 選択値とリスナを扱う {@link SVButtonModel} の基底クラスです。
 */
public abstract class AbstractSVButtonModel implements SVButtonModel {

	private ArrayList<SVButtonModelListener> listeners = new ArrayList<SVButtonModelListener>();
	private Object selectedItem = null;
	/**
	 * -1 until a selection names a list; ColorComboBoxModel passes -1 for a color found in neither
	 * list.
	 */
	private int selectedListIndex = -1;

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public int getSelectedListIndex() {
		return selectedListIndex;
	}

	@Override
	public void setSelectedItem(int listIndex, Object value) {
		// The same index with an equal value, null included, does nothing, so listeners hear only
		// real changes.
		if (listIndex == selectedListIndex && (value == null ? selectedItem == null : value.equals(selectedItem)))
			return;
		selectedListIndex = listIndex;
		selectedItem = value;
		// Copied, so a listener can remove itself during notification.
		SVButtonModelListener[] ls = listeners.toArray(new SVButtonModelListener[listeners.size()]);
		for (SVButtonModelListener l : ls)
			l.selectionChanged(this);
	}

	@Override
	public void addSVButtonModelListener(SVButtonModelListener l) {
		if (l == null)
			throw new IllegalArgumentException();
		listeners.add(l);
	}

	@Override
	public void removeSVButtonModelListener(SVButtonModelListener l) {
		listeners.remove(l);
	}

	/**
	 * リスナをすべて外します。
	 */
	public void dispose() {
		listeners.clear();
	}
}

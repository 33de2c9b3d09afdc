/*
 * Model for SelectedValueButton: an indexed set of choice lists, each with an optional heading,
 * plus one selected value, which is identified by the list it belongs to. Listeners are told when
 * a list is added and when the selection changes.
 */
package jp.drarelor.tarp.desktop.ui;

import javax.swing.ListModel;

/**
 * {@link SelectedValueButton} のモデルです。いくつかの選択肢のリストと, その中の選択値を持ちます。
 */
public interface SVButtonModel {

	/**
	 * @return リストの数
	 */
	int size();

	/**
	 * Index must be within 0 to size() - 1.
	 */
	ListModel get(int index) throws ArrayIndexOutOfBoundsException;

	/**
	 * @return リストの見出し, 無ければnull
	 */
	String getName(int index) throws ArrayIndexOutOfBoundsException;

	Object getSelectedItem();

	/**
	 * @return 選択値のあるリストの番号, 無ければ-1
	 */
	int getSelectedListIndex();

	/**
	 * The list index records which list the value was chosen from.
	 */
	void setSelectedItem(int listIndex, Object value);

	void addSVButtonModelListener(SVButtonModelListener l);

	void removeSVButtonModelListener(SVButtonModelListener l);
}

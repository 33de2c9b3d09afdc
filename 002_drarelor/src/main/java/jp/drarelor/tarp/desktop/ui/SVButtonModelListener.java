/*
 * Callback for an SVButtonModel gaining a list or changing its selected value.
 */
package jp.drarelor.tarp.desktop.ui;

import javax.swing.ListModel;

/**
 * {@link SVButtonModel} の変化を受け取ります。
 */
public interface SVButtonModelListener {

	void listAdded(SVButtonModel source, ListModel newModel);

	void selectionChanged(SVButtonModel source);
}

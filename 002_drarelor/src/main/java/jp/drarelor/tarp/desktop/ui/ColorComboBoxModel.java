/*
 * Offers two fixed color lists to a selection button, base colors at index 0 and recent colors at
 * index 1. A choice made through setSelectedItem also moves that color to the front of the recent
 * list, which is capped at 8, while setSelectedColor only selects it.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * 基本色と最近使った色の二つのリストから色を選ぶモデルです。
 * リストから選ばれた色は最近使った色の先頭に入ります。
 */
public class ColorComboBoxModel extends AbstractSVButtonModel {

	private static final int MAX_RECENT_COLORS = 8;

	private ListModel baseColors;
	private DefaultListModel recentColors;

	public ColorComboBoxModel(ListModel baseColors, DefaultListModel recentColors) {
		if (baseColors == null || recentColors == null)
			throw new IllegalArgumentException();
		this.baseColors = baseColors;
		this.recentColors = recentColors;
	}

	@Override
	public int size() {
		return 2;
	}

	@Override
	public ListModel get(int index) throws ArrayIndexOutOfBoundsException {
		if (index == 0)
			return baseColors;
		if (index == 1)
			return recentColors;
		// Only indexes 0 and 1 exist, matching size().
		throw new ArrayIndexOutOfBoundsException(index);
	}

	@Override
	public String getName(int index) throws ArrayIndexOutOfBoundsException {
		if (index == 0)
			return "基本色";
		if (index == 1)
			return "最近使った色";
		throw new ArrayIndexOutOfBoundsException(index);
	}

	/**
	 * 色を選択状態にします (最近使った色には入れません)。
	 */
	public void setSelectedColor(Color color) {
		int listIndex = -1;
		// Base colors are checked first, so a color in both lists reports list 0.
		if (indexOf(baseColors, color) >= 0)
			listIndex = 0;
		else if (indexOf(recentColors, color) >= 0)
			listIndex = 1;
		// Calls the superclass directly to skip this class's recent-list update.
		super.setSelectedItem(listIndex, color);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setSelectedItem(int listIndex, Object value) {
		super.setSelectedItem(listIndex, value);
		if (!(value instanceof Color))
			return;
		// Example: recent [red, blue, green] with blue chosen gives old 1; blue is removed and
		// reinserted, giving [blue, red, green].
		int old = indexOf(recentColors, value);
		// Already first, so nothing moves.
		if (old == 0)
			return;
		if (old > 0)
			recentColors.remove(old);
		recentColors.add(0, value);
		// Trims from the end, so a ninth color pushes out the oldest.
		while (recentColors.getSize() > MAX_RECENT_COLORS)
			recentColors.remove(recentColors.getSize() - 1);
	}

	private static int indexOf(ListModel list, Object value) {
		for (int i = 0; i < list.getSize(); i++) {
			// Compares with equals, so any Color with the same RGBA value counts as found.
			if (list.getElementAt(i).equals(value))
				return i;
		}
		return -1;
	}
}

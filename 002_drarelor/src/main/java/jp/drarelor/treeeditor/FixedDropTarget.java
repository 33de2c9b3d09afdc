/*
 * A drop target bound to one component, which by default accepts copy or move and is active at
 * once. As its Javadoc notes, it is not a UIResource, so a Look&Feel update does not replace it.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

/**
 * コンポーネントに固定して登録するドロップターゲットです。
 * UIResource ではないので、Look&Feel の更新で TransferHandler のものに置き換えられません。
 */
public class FixedDropTarget extends DropTarget {

	private static final long serialVersionUID = 1L;

	public FixedDropTarget(Component c, DropTargetListener dtl) {
		this(c, DnDConstants.ACTION_COPY_OR_MOVE, dtl, true);
	}

	/**
	 * ops is a DnDConstants action mask; act decides whether the target is active.
	 */
	public FixedDropTarget(Component c, int ops, DropTargetListener dtl, boolean act) {
		super(c, ops, dtl, act);
	}

}

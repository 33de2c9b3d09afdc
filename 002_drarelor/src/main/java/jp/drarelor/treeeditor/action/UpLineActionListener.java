/*
 * Moves focus to the previous line. It reads the focused node from the editor panel and looks up
 * that node's panel, then asks getTarget for the destination panel. Finally it focuses the
 * destination's node and scrolls it fully into view. Subclasses can override getTarget to choose
 * another destination.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * Ctrl+P: 前の行へフォーカスを移し、その行が見えるようにスクロールします。
 */
public class UpLineActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		TreeEditorPanel editPanel = parent.getTreeEditorPanel();
		TreeNode focused = editPanel.getFocusedNode();
		if (focused == null)
			return;
		TreeNodePanel current = editPanel.getPanel(focused);
		if (current == null)
			return;

		TreeNodePanel target = getTarget(editPanel, current);
		// Returns without changing focus or scroll when there is no destination, or when the
		// destination is the current panel.
		if (target == null || target == current)
			return;

		editPanel.setFocusedNode(target.getNode(), true);
		target.scrollRectToVisible(new Rectangle(0, 0, target.getWidth(), target.getHeight()));
	}

	/** 移動先の行 */
	protected TreeNodePanel getTarget(TreeEditorPanel editPanel, TreeNodePanel current) {
		return editPanel.getPreviousPanel(current);
	}
}

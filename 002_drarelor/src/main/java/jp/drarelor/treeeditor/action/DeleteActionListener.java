/*
 * Removes the given nodes through the context's execute path as a RemoveNodeOp, once RemoveNodeOp
 * confirms the set can be removed.
 */
package jp.drarelor.treeeditor.action;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * ノードの削除です (切り取りが使います)。
 */
public class DeleteActionListener {

	/**
	 * ノードを取り消し可能な操作で削除します。根は削除しません。
	 */
	public static void deleteSelectedNodes(TreeEditorFrame frame, TreeNode[] nodes) {
		if (frame == null || nodes == null)
			throw new IllegalArgumentException();

		TreeEditorPanel panel = frame.getTreeEditorPanel();
		// If the set is not removable nothing happens and no operation is recorded.
		if (!RemoveNodeOp.isRemovable(panel, nodes))
			return;
		frame.getContext().execute(new RemoveNodeOp(panel, nodes));
	}
}

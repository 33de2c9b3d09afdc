package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * [編集]-[削除] のアクションリスナです。
 */
public class DeleteActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {

		TreeEditorPanel editPanel = parent.getTreeEditorPanel();

		// テキストエリアの選択テキストを削除
		JTextArea textArea = TreeNodePanel.getFocusedTextArea(editPanel, editPanel.getFocusedNode());
		if (textArea != null && textArea.getSelectedText() != null) {
			textArea.replaceSelection("");
			return;
		}

		TreeNode[] nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);
		if (nodes != null)
			deleteSelectedNodes(parent, nodes);
	}

	/**
	 * ノードを取り消し可能な操作で削除します。根は削除しません。
	 */
	public static void deleteSelectedNodes(TreeEditorFrame frame, TreeNode[] nodes) {
		if (frame == null || nodes == null)
			throw new IllegalArgumentException();

		TreeEditorPanel panel = frame.getTreeEditorPanel();
		if (!RemoveNodeOp.isRemovable(panel, nodes))
			return;
		frame.getContext().execute(new RemoveNodeOp(panel, nodes));
	}
}

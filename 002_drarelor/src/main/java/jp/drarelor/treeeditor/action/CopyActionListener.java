/*
 * Handles the copy command: when the focused node's text area has a text selection, that text is
 * copied; otherwise the selected root nodes and the model's data store are registered with the
 * context as the copy source.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * [編集]-[コピー] のアクションリスナです。
 */
public class CopyActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {

		TreeEditorPanel editPanel = parent.getTreeEditorPanel();

		// テキストエリアの選択テキストをコピー
		JTextArea textArea = TreeNodePanel.getFocusedTextArea(editPanel, editPanel.getFocusedNode());
		// Text selection takes priority over node selection, and the early return means copying
		// inside a text area leaves the node copy source untouched.
		if (textArea != null && textArea.getSelectedText() != null) {
			textArea.copy();
			return;
		}

		// 選択ノードをセット
		TreeNode[] nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);
		// A null selection is passed on as null, which sets an empty copy source.
		if (nodes == null) {
			context.setCopyNode(parent, null, editPanel.getModel().getDataStore());
			return;
		}

		context.setCopyNode(parent, nodes, editPanel.getModel().getDataStore());
	}
}

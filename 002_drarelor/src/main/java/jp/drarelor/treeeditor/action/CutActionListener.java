/*
 * Handles the cut command: a text selection in the focused node's text area is cut as text;
 * otherwise the selected root nodes are copied into a fresh temporary data store, that copy is
 * registered with the context as the copy source, and the originals are deleted from the tree.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * [編集]-[切り取り] のアクションリスナです。
 */
public class CutActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {

		TreeEditorPanel editPanel = parent.getTreeEditorPanel();

		// テキストエリアの選択テキストを切り取り
		JTextArea textArea = TreeNodePanel.getFocusedTextArea(editPanel, editPanel.getFocusedNode());
		if (textArea != null && textArea.getSelectedText() != null) {
			textArea.cut();
			return;
		}

		// 選択ノードをセット
		TreeNode[] nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);
		// With no selection, whether null or empty, the copy source is cleared by passing null and
		// nothing is deleted.
		if (nodes == null) {
			context.setCopyNode(parent, null, editPanel.getModel().getDataStore());
			return;
		}
		if (nodes.length == 0) {
			context.setCopyNode(parent, null, editPanel.getModel().getDataStore());
			return;
		}

		// The copy into the temporary store runs before the deletion, so the registered copy is
		// held in its own store rather than the model's; if the copy throws IOException, the
		// delete step is skipped and the error is shown in a dialog.
		try {
			// 一時データストアにコピー
			DataStore tempDataStore = new DefaultDataStore(parent.getContext().getSystemFileManager());
			context.setCopyNode(parent,
					TreeNodeUtil.copyNodes(nodes, parent.getModel().getDataStore(), tempDataStore, new NullTaskStatus()),
					tempDataStore);

			// ノードを削除
			DeleteActionListener.deleteSelectedNodes(parent,nodes);

		} catch (IOException t) {
			new ExceptionDialog(t).show();
		}
	}
}

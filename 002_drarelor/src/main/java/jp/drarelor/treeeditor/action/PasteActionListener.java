/*
 * Handles the paste command: it builds a type selector from the focused node's focused component,
 * asks the context for the copied object, and either pastes text into the selector's text area or
 * turns the object into tree nodes in a task. The task reads the nodes into a new clipboard data
 * store and copies them under the focused node through operations executed by the context.
 * Exceptions inside the task are stored on it and rethrown after startTaskAndWait returns, so the
 * same catch reports task failures and direct failures alike.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.DefaultTransferableTypeSelector;
import jp.drarelor.treeeditor.FocusableContentComponent;
import jp.drarelor.treeeditor.TransferableNode;
import jp.drarelor.treeeditor.TransferableTypeSelector;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.op.CopyNodeOp;
import jp.drarelor.treeeditor.op.OpUtils;

/**
 * [編集]-[貼り付け] のアクションリスナです。
 */
public class PasteActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			// フォーカスのあるノードを取得
			TreeNode focusedNode = parent.getTreeEditorPanel().getFocusedNode();
			if (focusedNode == null) {
				return;
			}

			// 貼り付け対象を取得
			TransferableTypeSelector selector = createSelector(focusedNode);
			// When the context returns null, the command ends without any message.
			Object transObj = context.getCopyObject(parent, selector);
			if (transObj == null) {
				return;
			}

			// A selector that supplies a text area marks the target as text, so the standard text
			// paste is used instead of a node paste.
			JTextComponent pasteTextArea = selector.getPasteTextArea();
			if (pasteTextArea != null) {
				pasteTextArea.paste();
				return;
			}

			TaskImpl task = new TaskImpl(transObj);

			// Blocks until the task ends so its stored exception can be checked right afterwards.
			parent.startTaskAndWait(task);

			// 例外が発生した場合
			Exception ex = task.getException();
			if (ex != null) {
				throw ex;
			}

		} catch (Exception ex) {
			WidgetMaker.alert(parent, "読み込みに失敗しました。:" + ex.getMessage());
			ex.printStackTrace();
		}
	}


	/**
	 * Falls back to the default selector on the editor panel when the node has no panel, the panel
	 * has no focused component, or that component is not a FocusableContentComponent; only such
	 * components build their own selector.
	 */
	private TransferableTypeSelector createSelector(TreeNode treeNode) {

		if (treeNode == null) {
			throw new IllegalArgumentException();
		}

		TreeNodePanel nodePanel = parent.getTreeEditorPanel().getPanel(treeNode);
		if (nodePanel == null) {
			return new DefaultTransferableTypeSelector(parent.getTreeEditorPanel());
		}

		JComponent comp = nodePanel.getFocusedComponent();
		if (comp == null) {
			return new DefaultTransferableTypeSelector(parent.getTreeEditorPanel());
		}
		if (!(comp instanceof FocusableContentComponent)) {
			return new DefaultTransferableTypeSelector(parent.getTreeEditorPanel());
		}

		FocusableContentComponent fcomp = (FocusableContentComponent) comp;
		return fcomp.createTypeSelector();
	}


	/**
	 * 選択ノードを対象ノードにコピーします。
	 */
	private boolean copyNodes(
			TreeEditorPanel owner,
			TreeNode targetNode,
			TreeNode[] dragNodes,
			DataStore originalStore,
			TaskStatus status) {

		final DataStore targetStore = parent.getModel().getDataStore();

		// Progress is sized by the number of nodes, and every node is attached with
		// ControlLabel.RIGHT.
		status.begin("コピーしています...", dragNodes.length, false);

		if (dragNodes.length == 1) {

			// 選択ノードが１つの場合
			context.execute(new CopyNodeOp(owner, targetNode, targetStore, dragNodes[0], originalStore, ControlLabel.RIGHT, status));
			return true;
		}

		// 選択ノードが複数の場合
		ArrayList<Operation> opList = new ArrayList<Operation>();

		// 同じレベルのノードを制御パネルの段順(r, pr) にソート
		dragNodes = OpUtils.sortNodesForMoveOp(dragNodes, ControlLabel.RIGHT);
		for (int i = 0; i < dragNodes.length; i++) {

			Operation op = new CopyNodeOp(owner, targetNode, targetStore, dragNodes[i], originalStore, ControlLabel.RIGHT, status);
			opList.add(op);
		}

		context.execute(new CompositeOperation(opList));

		return true;
	}

	/**
	 * ペースト操作タスクです。
	 */
	private class TaskImpl implements Task {

		private Object transObj;
		private Exception pasteException;

		public TaskImpl(Object transObj) {
			this.transObj = transObj;
		}

		@Override
		public String getName() {
			return "インポート中";
		}

		public Exception getException() {
			return pasteException;
		}

		@Override
		public void run(TaskStatus status) {

			TreeEditorModelContext modelContext = parent.getContext().getSystemModelContext();
			// A fresh store for each run holds the nodes read from the copy object and then serves
			// as the source store for the copy.
			DataStore clipboardDataStore = new DefaultDataStore(modelContext.getFileManager());
			try {

				TreeNode[] copyNodes = TransferableNode.getTreeNode(parent,
						parent.getModel(), transObj, modelContext.getFileManager(),
						clipboardDataStore, status);
				if (copyNodes == null) {
					return;
				}

				TreeEditorPanel editPanel = parent.getTreeEditorPanel();

				// The paste target is the focused node at run time; with none, the task ends
				// without pasting.
				TreeNode node = editPanel.getFocusedNode();
				if (node == null) {
					return;
				}

				copyNodes(editPanel, node, copyNodes, clipboardDataStore, status);

			} catch (Exception e) {
				pasteException = e;
			}
		}
	}
}

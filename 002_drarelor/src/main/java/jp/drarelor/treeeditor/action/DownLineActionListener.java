/*
 * Same handling as the up-line listener it extends, but the target is the panel after the current
 * one.
 */
package jp.drarelor.treeeditor.action;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * Ctrl+N: 次の行へフォーカスを移し、その行が見えるようにスクロールします。
 */
public class DownLineActionListener extends UpLineActionListener {

	@Override
	protected TreeNodePanel getTarget(TreeEditorPanel editPanel, TreeNodePanel current) {
		return editPanel.getNextPanel(current);
	}
}

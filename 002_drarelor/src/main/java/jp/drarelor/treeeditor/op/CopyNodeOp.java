/*
 * Undoable insert of a node imported from another data store. The constructor works out the
 * destination as a parent path plus index, or as an append, and imports the copy once. Run adds
 * that same copy there. Revert removes it, restores the parent's expand flag and refocuses the
 * target. Paths are kept instead of nodes, so the parent and target are looked up through them at
 * each run and revert.
 */
package jp.drarelor.treeeditor.op;

import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 別のデータストアのノードを取り込んで挿入します: UP は対象の前、DOWN は対象の後、RIGHT は対象の最後の子へ。
 * 取り込みは作成時に一度だけ行います (元のデータストアは短命なことがあるため)。
 * 挿入位置は作成時の対象の添字で決まるので、UP/DOWN の複数ノードは逆順に並べて渡します (OpUtils.sortNodesForMoveOp)。
 */
public class CopyNodeOp extends AbstractOp {

    private SingleNodeOpContext context;

    private TreeNodePath targetPath;

    private TreeNodePath parentPath;

    private int index;

    private TreeNode copied;

    private boolean oldExpand;

    public CopyNodeOp(TreeEditorPanel panel, TreeNode target, DataStore targetStore, TreeNode source, DataStore sourceStore, int position, TaskStatus status) {
        if (target == null || targetStore == null || source == null || sourceStore == null || status == null)
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(panel, target);
        this.targetPath = OpUtils.getPath(target);
        TreeNode parent = target.getParent();
        // A root target, or any position other than UP or DOWN, means the copy is appended as the
        // target's last child.
        if (parent == null || (position != ControlLabel.UP && position != ControlLabel.DOWN)) {
            // 子として最後に追加
            parentPath = targetPath;
            index = -1;
        } else {
            parentPath = OpUtils.getPath(parent);
            // DOWN inserts one past the target: a target at index 2 gives index 3 for DOWN and 2
            // for UP.
            index = parent.indexOf(target) + (position == ControlLabel.DOWN ? 1 : 0);
        }
        try {
            // An IOException from the import is rethrown unchecked, so a failed import makes
            // construction fail.
            copied = target.importNode(source, sourceStore, targetStore, status);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void run(boolean redo) {
        TreeNode parent = parentPath.getNode();
        int type = TreeNodeUtil.getChildType(parent);
        // Saved before the insert so revert can collapse the parent again if it was collapsed.
        oldExpand = parent.isExpand();
        if (index < 0)
            parent.add(copied);
        else
            parent.add(index, copied);
        // A negative child type leaves the copy's own type unchanged.
        if (type >= 0)
            copied.setType(type);
        // like TreeNodeUtil.moveRight: a collapsed parent opens, so the focused new node is not hidden
        parent.setExpand(true);
        context.setFocusedNode(copied);
    }

    @Override
    protected void revert() {
        copied.getParent().remove(copied);
        parentPath.getNode().setExpand(oldExpand);
        context.setFocusedNode(targetPath.getNode());
    }
}

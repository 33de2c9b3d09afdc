/*
 * Undoable move of nodes to a position relative to a target, built on RemoveNodeOp. Run detaches
 * the nodes with the inherited detach and inserts them around or under the target. Revert takes
 * them out again, restores their old types and reattaches them at their old places with attach.
 * The target is kept as a path and resolved in each run and revert.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 文書内でノードを移動します: UP は対象の前、DOWN は対象の後、RIGHT は対象の最後の子へ。順序は保ちます。
 */
public class DragNodeOp extends RemoveNodeOp {

    private SingleNodeOpContext context;

    private TreeNodePath targetPath;

    private int position;

    private int[] oldTypes;

    private boolean oldExpand;

    public DragNodeOp(TreeEditorPanel panel, TreeNode target, TreeNode[] nodes, int position) {
        super(panel, nodes);
        if (target == null)
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(panel, target);
        this.targetPath = OpUtils.getPath(target);
        // 根の前後には置けないので、子にする
        this.position = target.getParent() == null ? ControlLabel.RIGHT : position;
    }

    @Override
    protected void run(boolean redo) {
        TreeNode target = targetPath.getNode();
        // The target is resolved before detach, since removing earlier siblings or ancestors'
        // siblings would shift the indexes its path holds.
        detach();
        TreeNode[] nodes = detached;
        oldExpand = target.isExpand();
        oldTypes = new int[nodes.length];
        // prev tracks the last inserted node so DOWN places each node after the one before it.
        // Nodes [a, b] after target T give T, a, b.
        TreeNode prev = target;
        for (int i = 0; i < nodes.length; i++) {
            oldTypes[i] = nodes[i].getType();
            if (position == ControlLabel.UP) {
                // For UP, each node goes right before the target, which also keeps order: a, then
                // b, gives a, b, T.
                TreeNodeUtil.copyInsertPrev(target, nodes[i]);
            } else if (position == ControlLabel.DOWN) {
                TreeNodeUtil.copyInsertNext(prev, nodes[i]);
                prev = nodes[i];
            } else {
                TreeNodeUtil.copyChildren(target, nodes[i]);
            }
        }
        // like TreeNodeUtil.moveRight: a collapsed target opens, so the moved nodes stay in sight
        if (position == ControlLabel.RIGHT)
            target.setExpand(true);
        context.setFocusedNode(nodes[0]);
    }

    @Override
    protected void revert() {
        // Every node must be out of the tree with its type reset before attach reinserts them at
        // their recorded indexes.
        for (int i = 0; i < detached.length; i++) {
            detached[i].getParent().remove(detached[i]);
            detached[i].setType(oldTypes[i]);
        }
        attach();
        targetPath.getNode().setExpand(oldExpand);
        context.setFocusedNode(detached[0]);
    }
}

/*
 * Undoable indent of a node under its previous sibling, done by TreeNodeUtil.moveRight. Run saves
 * the node's type, the sibling's expand flag and the caret. Revert takes the node back out of the
 * sibling and restores those values.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードを一段下げ、前の兄弟ノードの最後の子にします。
 */
public class MoveRightNodeOp extends AbstractOp {

    private SingleNodeOpContext context;

    private SubTreeNodePath path;

    private int oldType;

    private boolean oldPrevExpand;

    private int caret;

    public static boolean isMovable(TreeNode node) {
        // A node at index 0 has no previous sibling to move under.
        return node != null && node.getParent() != null && node.getParent().indexOf(node) > 0;
    }

    public MoveRightNodeOp(TreeEditorPanel panel, TreeNode node) {
        if (!isMovable(node))
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(panel, node);
        this.path = (SubTreeNodePath) OpUtils.getPath(node);
    }

    @Override
    protected void run(boolean redo) {
        TreeNode node = path.getNode();
        TreeNode prev = node.getParent().getChild(path.getIndex() - 1);
        oldType = node.getType();
        oldPrevExpand = prev.isExpand();
        caret = context.getCaretPosition(node, 0);

        TreeNodeUtil.moveRight(node);
        focus(context, node, caret);
    }

    @Override
    protected void revert() {
        TreeNode parent = path.getParent().getNode();
        TreeNode prev = parent.getChild(path.getIndex() - 1);
        // After the move the node is the last child of prev.
        TreeNode node = prev.getChild(prev.getChildrenCount() - 1);

        prev.remove(node);
        // Reinserting at the old index puts the node back right after prev, which sits at index -
        // 1.
        parent.add(path.getIndex(), node);
        node.setType(oldType);
        prev.setExpand(oldPrevExpand);
        focus(context, node, caret);
    }
}

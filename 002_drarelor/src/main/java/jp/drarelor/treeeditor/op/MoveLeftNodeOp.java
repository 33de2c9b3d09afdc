/*
 * Undoable outdent of a node by one level, done by TreeNodeUtil.moveLeft. Run first saves what
 * moveLeft changes: the node's type and expand flag, the grandparent's expand flag and the types
 * of the siblings after the node. Revert rebuilds the old shape from the saved path and those
 * values.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードを一段上げ、親の次の兄弟にします。後ろの兄弟ノードはこのノードの子になります。
 */
public class MoveLeftNodeOp extends AbstractOp {

    private SingleNodeOpContext context;

    private SubTreeNodePath path;

    private int oldType;

    private boolean oldExpand;

    private boolean oldGrandExpand;

    private int[] followingTypes;

    private int caret;

    public static boolean isMovable(TreeNode node) {
        return node != null && node.getParent() != null && node.getParent().getParent() != null;
    }

    public MoveLeftNodeOp(TreeEditorPanel panel, TreeNode node) {
        if (!isMovable(node))
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(panel, node);
        this.path = (SubTreeNodePath) OpUtils.getPath(node);
    }

    @Override
    protected void run(boolean redo) {
        TreeNode node = path.getNode();
        TreeNode parent = node.getParent();
        oldType = node.getType();
        oldExpand = node.isExpand();
        oldGrandExpand = parent.getParent().isExpand();
        // One entry per following sibling: with 5 children and the node at index 1, 3 siblings
        // follow.
        followingTypes = new int[parent.getChildrenCount() - path.getIndex() - 1];
        for (int i = 0; i < followingTypes.length; i++)
            followingTypes[i] = parent.getChild(path.getIndex() + 1 + i).getType();
        // The caret offset is saved so both run and revert can put it back after the tree changes.
        caret = context.getCaretPosition(node, 0);

        TreeNodeUtil.moveLeft(node);
        focus(context, node, caret);
    }

    @Override
    protected void revert() {
        TreeNode parent = path.getParent().getNode();
        TreeNode grand = parent.getParent();
        // After the move the node is the grandparent's child right after its old parent.
        TreeNode node = grand.getChild(grand.indexOf(parent) + 1);

        // 引き取った後ろの兄弟を親に戻す
        int start = node.getChildrenCount() - followingTypes.length;
        for (int i = 0; i < followingTypes.length; i++) {
            TreeNode child = node.getChild(start);
            node.remove(child);
            parent.add(child);
            child.setType(followingTypes[i]);
        }
        grand.remove(node);
        // The siblings were appended to the parent first, so inserting the node at its old index
        // puts it back ahead of them.
        parent.add(path.getIndex(), node);
        node.setType(oldType);
        node.setExpand(oldExpand);
        grand.setExpand(oldGrandExpand);
        focus(context, node, caret);
    }
}

/*
 * Undoable removal of one or more subtrees that keeps the removed nodes for reinsertion. The
 * constructor sorts the nodes into document order, drops any that lie under another one of them,
 * and stores a path for each remaining node. detach resolves those paths and removes the nodes.
 * attach puts them back at the stored indexes. DragNodeOp reuses detach, attach and the detached
 * array.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;
import java.util.Arrays;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードを (子孫ごと) 取り除きます。取り除いたノードはそのまま持ち、元の位置に戻せます。
 * DataStore の内容は消しません。
 */
public class RemoveNodeOp extends AbstractOp {

    private SingleNodeOpContext context;

    /**
     * One path per kept node, in document order, each valid for the tree as it stood before any
     * removal.
     */
    private SubTreeNodePath[] paths;

    /** the removed nodes in document order */
    protected TreeNode[] detached;

    public static boolean isRemovable(TreeEditorPanel panel, TreeNode[] nodes) {
        if (nodes == null || nodes.length == 0)
            return false;
        for (TreeNode node : nodes) {
            if (node == null || node.getParent() == null)
                return false;
            if (panel != null && TreeNodeUtil.searchRootNode(node) != panel.getRootNode())
                return false;
        }
        return true;
    }

    public RemoveNodeOp(TreeEditorPanel panel, TreeNode[] nodes) {
        // A null panel skips the same-root check, so only null entries and roots are rejected
        // here.
        if (!isRemovable(null, nodes))
            throw new IllegalArgumentException();
        TreeNode[] sorted = sortTopNodes(nodes);
        this.context = new SingleNodeOpContext(panel, sorted[0]);
        this.paths = new SubTreeNodePath[sorted.length];
        for (int i = 0; i < sorted.length; i++)
            paths[i] = (SubTreeNodePath) OpUtils.getPath(sorted[i]);
    }

    @Override
    protected void run(boolean redo) {
        // Looked up while the first node is still in the tree, then focused after the removal.
        TreeNode prevLine = TreeNodeUtil.movePrevLineNode(paths[0].getNode());
        detach();
        context.setFocusedNode(prevLine);
    }

    @Override
    protected void revert() {
        attach();
        context.setFocusedNode(detached[0]);
    }

    /**
     * Removes the nodes from the tree, last one first.
     */
    protected void detach() {
        // All paths are resolved before any node is removed, so each one still names the right
        // node.
        detached = OpUtils.getNodes(paths);
        for (int i = detached.length - 1; i >= 0; i--)
            detached[i].getParent().remove(detached[i]);
    }

    /**
     * Puts the removed nodes back at their places, first one first.
     */
    protected void attach() {
        // Reinserting first to last at the original indexes rebuilds the positions. For siblings
        // at 1 and 3, inserting at 1 first makes index 3 correct again.
        for (int i = 0; i < paths.length; i++)
            paths[i].getParent().getNode().add(paths[i].getIndex(), detached[i]);
    }

    /**
     * Sorts nodes in document order and drops those under another one of them.
     */
    private static TreeNode[] sortTopNodes(TreeNode[] nodes) {
        TreeNode[] sorted = nodes.clone();
        // Index lists from the root compare lexicographically, so [0, 2] comes before [1], and [1]
        // before [1, 0]. This puts ancestors before their descendants.
        Arrays.sort(sorted, (a, b) -> Arrays.compare(indexes(a), indexes(b)));
        ArrayList<TreeNode> ret = new ArrayList<TreeNode>();
        for (TreeNode node : sorted) {
            boolean under = false;
            // Walks from the node up to the root. Since ancestors sort first, any kept ancestor is
            // already in ret.
            for (TreeNode p = node; p != null && !under; p = p.getParent())
                under = ret.contains(p);
            if (!under)
                ret.add(node);
        }
        return ret.toArray(new TreeNode[0]);
    }

    private static int[] indexes(TreeNode node) {
        int level = TreeNodeUtil.getLevel(node);
        // The loop writes one index per step up to the root, filling the array from its end. A
        // node at child 2 of child 0 of the root gives [0, 2].
        int[] ret = new int[level];
        for (TreeNode n = node; n.getParent() != null; n = n.getParent())
            ret[--level] = n.getParent().indexOf(n);
        return ret;
    }
}

/*
 * Path to a root node, which simply holds the node because a root has no parent or index to find
 * it by.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 根ノードの位置です。
 */
public class RootTreeNodePath implements TreeNodePath {

    private TreeNode root;

    public RootTreeNodePath(TreeNode root) {
        if (root == null)
            throw new IllegalArgumentException();
        this.root = root;
    }

    @Override
    public TreeNode getNode() {
        return root;
    }
}

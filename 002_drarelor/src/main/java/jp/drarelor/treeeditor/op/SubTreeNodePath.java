/*
 * Names a node as a child index under a parent path and resolves it recursively from the root on
 * every getNode call. It therefore returns whatever node is at that index at that moment.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 親の位置と子の添字で表すノードの位置です。
 */
public class SubTreeNodePath implements TreeNodePath {

    private TreeNodePath parent;

    private int index;

    public SubTreeNodePath(TreeNodePath parent, int index) {
        if (parent == null || index < 0)
            throw new IllegalArgumentException();
        this.parent = parent;
        this.index = index;
    }

    public TreeNodePath getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public TreeNode getNode() {
        return parent.getNode().getChild(index);
    }
}

/*
 * Common type of root and child-index paths, resolved to a node on demand.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードの位置 (根からの添字の並び) です。操作はノードの代わりにこれを持ち、実行時にノードを引きます。
 */
public interface TreeNodePath {

    public TreeNode getNode();
}

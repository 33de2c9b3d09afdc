/*
 * Notification that concerns one node, returned by getTarget.
 */
package jp.drarelor.treeeditor.notify;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードを対象とする通知です。
 */
public interface TreeNodeNotify extends Notify {

	public TreeNode getTarget();
}

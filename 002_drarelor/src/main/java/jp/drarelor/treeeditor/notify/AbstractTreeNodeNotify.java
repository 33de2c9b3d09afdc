/*
 * Base for node notifications: the target given to the constructor must be non-null and is
 * returned unchanged by getTarget.
 */
package jp.drarelor.treeeditor.notify;

import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードを対象とする通知の基底クラスです。
 */
public abstract class AbstractTreeNodeNotify implements TreeNodeNotify {

	private TreeNode target;

	public AbstractTreeNodeNotify(TreeNode target) {
		if (target == null)
			throw new IllegalArgumentException();
		this.target = target;
	}

	@Override
	public TreeNode getTarget() {
		return target;
	}
}

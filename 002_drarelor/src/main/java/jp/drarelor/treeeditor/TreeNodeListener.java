/*
 * Change callbacks for a TreeNode: parent and child links, a numbered property with its new value,
 * and metadata entries added, removed or changed, plus metadatasUpdated, which names no single
 * entry.
 */
package jp.drarelor.treeeditor;

/**
 * TreeNode の変更通知を受け取ります。
 */
public interface TreeNodeListener {

	public void parentChanged(TreeNode source, TreeNode parent);

	/**
	 * @param action 1: 追加, 2: 削除
	 */
	public void childChanged(TreeNode source, int action, TreeNode child);

	public void propertyChanged(TreeNode source, int prop, Object value);

	public void metadataAdded(TreeNode source, Metadata metadata);

	public void metadataRemoved(TreeNode source, Metadata metadata);

	public void metadataChanged(TreeNode source, Metadata metadata);

	public void metadatasUpdated(TreeNode source);
}

/*
 * Pairs a tree node with a column index; equality uses the node's identity, so two equal-looking
 * nodes stay separate selections.
 */
package jp.drarelor.treeeditor;

/**
 * 選択されたセル (ノードと列) です。列番号が負なら内容列、0 以上ならメタデータ列です。
 */
public final class SelectionElement {

	private TreeNode node;

	private int columnIndex;

	public SelectionElement(TreeNode node, int columnIndex) {
		if (node == null)
			throw new IllegalArgumentException();
		this.node = node;
		this.columnIndex = columnIndex;
	}

	public TreeNode getNode() {
		return node;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SelectionElement))
			return false;
		SelectionElement other = (SelectionElement) obj;
		return node == other.node && columnIndex == other.columnIndex;
	}

	@Override
	public int hashCode() {
		// identityHashCode matches the == test in equals, so equal elements always hash alike.
		return System.identityHashCode(node) * 31 + columnIndex;
	}
}

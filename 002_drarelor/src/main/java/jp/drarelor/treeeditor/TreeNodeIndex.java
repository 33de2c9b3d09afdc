/*
 * Decides whether a node is a section by comparing its node type with the topic type; a null node
 * is rejected with IllegalArgumentException.
 */
package jp.drarelor.treeeditor;

/**
 * ノードの節 (トピック) 判定です。
 */
public class TreeNodeIndex {

	public static boolean isSection(TreeNode node) {
		if (node == null)
			throw new IllegalArgumentException();
		return TreeNode.NODE_TYPE_TOPIC.equals(node.getNodeType());
	}
}

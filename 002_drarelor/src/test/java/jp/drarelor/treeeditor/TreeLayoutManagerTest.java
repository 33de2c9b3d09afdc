/*
 * Builds a five-node tree with "a" collapsed and checks the rows from computeRows. Rows come in
 * depth-first order with 1-based line numbers and levels counted from the root. A null root gives
 * an empty list.
 */
package jp.drarelor.treeeditor;

import java.util.List;

import junit.framework.TestCase;

/**
 * 行の並び(行番号、レベル、折りたたみ)の検査です。
 */
public class TreeLayoutManagerTest extends TestCase {

	public void testRowsOfSmallTree() {
		TreeNode root = new TreeNode("root");
		TreeNode a = new TreeNode("a");
		TreeNode b = new TreeNode("b");
		root.add(a);
		root.add(b);
		a.add(new TreeNode("a1"));
		TreeNode a2 = new TreeNode("a2");
		// a2 is a text row, so it gets no section number (-1 below).
		a2.setNodeType(TreeNode.NODE_TYPE_TEXT);
		a.add(a2);
		// Collapsing a hides a1 and a2, but they still appear in the list as invisible rows.
		a.setExpand(false);

		List<TreeLayoutManager.Row> rows = TreeLayoutManager.computeRows(root);

		assertEquals(5, rows.size());
		String[] texts = { "root", "a", "a1", "a2", "b" };
		int[] levels = { 0, 1, 2, 2, 1 };
		boolean[] visible = { true, true, false, false, true };
		for (int i = 0; i < rows.size(); i++) {
			TreeLayoutManager.Row row = rows.get(i);
			assertEquals(texts[i], row.node.getText());
			assertEquals(i + 1, row.line);
			assertEquals(levels[i], row.level);
			assertEquals(visible[i], row.visible);
		}
		// 表示行の通し番号は隠れた行を数えない
		assertEquals(3, rows.get(4).visibleLine);
		// 節番号は兄弟の節の中での順番、ルートと本文行には無い
		assertEquals(-1, rows.get(0).number);
		// b comes after a among the root's children, so its number is 2.
		assertEquals(2, rows.get(4).number);
		assertEquals(-1, rows.get(3).number);
	}

	public void testNullRootHasNoRows() {
		assertTrue(TreeLayoutManager.computeRows(null).isEmpty());
	}
}

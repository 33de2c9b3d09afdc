/*
 * Runs an AppendNodeOp that moves an existing child to the end, then a RemoveNodeOp. It undoes
 * both in reverse and checks that the children are back in their first order.
 */
package jp.drarelor.treeeditor.js.model;

import static org.junit.Assert.assertEquals;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.TreeNode;

import org.junit.Test;

public class NodeOpTest {
	@Test
	public void undoRestoresOrderAfterMoveAndRemove() {
		TreeNode root = new TreeNode("root");
		TreeNode a = new TreeNode("a");
		TreeNode c = new TreeNode("c");
		root.add(a);
		root.add(new TreeNode("b"));
		root.add(c);
		// appendChild of a node the parent already has moves it to the end
		Operation move = new AppendNodeOp(root, root.getChildrenCount(), a);
		// execute and undo are each given null here.
		move.execute(null);
		Operation remove = new RemoveNodeOp(root, c);
		remove.execute(null);
		assertEquals("b a ", texts(root));
		// Undo runs in reverse order, remove first and then the move.
		remove.undo(null);
		move.undo(null);
		assertEquals("a b c ", texts(root));
	}

	/**
	 * Joins the children's texts, each followed by a space.
	 */
	private static String texts(TreeNode node) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < node.getChildrenCount(); i++)
			s.append(node.getChild(i).getText()).append(' ');
		return s.toString();
	}
}

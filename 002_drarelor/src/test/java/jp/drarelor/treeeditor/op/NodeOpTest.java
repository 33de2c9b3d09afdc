/*
 * Tests the tree edit operations on small trees written as indented text lines. tree() turns those
 * lines into TreeNode objects, and dump() turns a tree back into text that shows text, type,
 * selection and collapse. check() runs each operation through an OperationList and compares the
 * dumps after execute, undo, redo and a final undo. Because check() always ends undone, several
 * checks on one root each start from the same original tree. Every operation gets null as its
 * panel.
 */
package jp.drarelor.treeeditor.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.test.TestDataStore;

/**
 * Each edit operation, executed, undone and redone (without a panel), gives back the exact tree.
 */
public class NodeOpTest {

	/** Builds a tree from lines "<spaces = level>text"; "text:2" sets type 2, "text*" sets selected. */
	private static TreeNode tree(String... lines) {
		ArrayList<TreeNode> stack = new ArrayList<TreeNode>();
		for (String line : lines) {
			// The level is the count of spaces that trim() removes, nearly all of them leading;
			// for "  a1:1" that is 2, and the text left is "a1".
			int level = line.length() - line.trim().length();
			String text = line.trim();
			TreeNode node = new TreeNode();
			// The "*" is stripped before the ":" suffix, so a selected node must be written as
			// "b:2*"; in "b*:2" the type is parsed but the text stays "b*".
			if (text.endsWith("*")) {
				node.setSelected(true);
				text = text.substring(0, text.length() - 1);
			}
			if (text.contains(":")) {
				node.setType(Integer.parseInt(text.substring(text.indexOf(':') + 1)));
				text = text.substring(0, text.indexOf(':'));
			}
			node.setText(text);
			// The stack is cut back to level entries, so stack.get(level - 1) is the nearest
			// earlier line one level up. A line more than one level deeper than the line before it
			// has no parent there and fails.
			while (stack.size() > level)
				stack.remove(stack.size() - 1);
			if (level > 0)
				stack.get(level - 1).add(node);
			stack.add(node);
		}
		// Gives the last line of level 0, which is the first line in every tree built here.
		return stack.get(0);
	}

	private static String dump(TreeNode node) {
		StringBuilder sb = new StringBuilder();
		for (int i = TreeNodeUtil.getLevel(node); i > 0; i--)
			sb.append(' ');
		sb.append(node.getText()).append(':').append(node.getType());
		// A "-" marks a collapsed node, so an expand state changed by an operation also changes
		// the dump.
		sb.append(node.isSelected() ? "*" : "").append(node.isExpand() ? "" : "-").append('\n');
		for (int i = 0; i < node.getChildrenCount(); i++)
			sb.append(dump(node.getChild(i)));
		return sb.toString();
	}

	/** Executes, undoes and redoes op; checks the tree after each step. */
	private static void check(TreeNode root, Operation op, String... expected) {
		String before = dump(root);
		OperationList list = new OperationList();
		list.execute(op);
		String after = dump(root);
		// The expected tree is rebuilt with tree() and dumped, so types that were left out compare
		// as the default type of a new TreeNode.
		assertEquals(dump(tree(expected)), after);
		list.undo();
		assertEquals(before, dump(root));
		list.redo();
		assertEquals(after, dump(root));
		// The structure is checked only after redo; any messages go to System.out.
		assertTrue(TreeNodeUtil.verifyStructure(System.out, root));
		// This last undo leaves the root as it was, so the next check on the same root starts from
		// the original tree.
		list.undo();
		assertEquals(before, dump(root));
	}

	@Test
	public void indentAndOutdent() {
		TreeNode root = tree("r", " a", "  a1:1", " b:2*", " c");
		assertTrue(!MoveRightNodeOp.isMovable(root.getChild(0)));
		// b becomes the last child of a and takes type 1, the type of a's child a1; it stays
		// selected.
		check(root, new MoveRightNodeOp(null, root.getChild(1)), "r", " a", "  a1:1", "  b:1*", " c");

		// outdent: the following siblings become children, with the type of the node's children
		root = tree("r", " a:3", "  x", "  y:1", "   y1:2", "  z", "  w");
		assertTrue(!MoveLeftNodeOp.isMovable(root.getChild(0)));
		// z and w get type 2 from y1. y itself ends with type 3, the type a has.
		check(root, new MoveLeftNodeOp(null, root.getChild(0).getChild(1)),
				"r", " a:3", "  x", " y:3", "  y1:2", "  z:2", "  w:2");
	}

	@Test
	public void moveUpAndDownStopAtTheDocumentEnds() {
		TreeNode root = tree("r", " a", " b");
		String before = dump(root);
		// Moving the first child up and the last child down both leave the tree unchanged.
		TreeNodeUtil.moveUp(root.getChild(0));
		TreeNodeUtil.moveDown(root.getChild(1));
		assertEquals(before, dump(root));
	}

	@Test
	public void divideAndCombine() {
		TreeNode root = tree("r", " helloworld:1", "  c");
		// Position 5 splits "helloworld": the node keeps "hello" and its child c, and "world"
		// follows it as a sibling of type 1.
		check(root, new DivideNodeOp(null, root.getChild(0), 0, 5), "r", " hello:1", "  c", " world:1");
		// the root gets the new node as its first child
		check(root, new DivideNodeOp(null, root, 0, 0), "", " r:1", " helloworld:1", "  c");

		root = tree("r", " ab", "  a1", " cd", "  c1", "  c2", " e");
		// e is the last child, so it has no following sibling to combine with.
		assertTrue(!CombineNodeOp.isCombinable(root.getChild(2)));
		check(root, new CombineNodeOp(null, root.getChild(0), 0), "r", " abcd", "  a1", "  c1", "  c2", " e");
		// This starts from the original tree again, so cd is combined with e.
		check(root, new CombineNodeOp(null, root.getChild(1), 1), "r", " ab", "  a1", " cde", "  c1", "  c2");
	}

	@Test
	public void removeAndInsert() {
		TreeNode root = tree("r", " a", "  a1", "  a2", " b", " c", "  c1");
		// The order is mixed, and the list holds a1 and c1 as well as their parents a and c.
		TreeNode[] nodes = { root.getChild(2), root.getChild(0).getChild(0), root.getChild(0), root.getChild(2).getChild(0) };
		assertTrue(!RemoveNodeOp.isRemovable(null, new TreeNode[] { root }));
		check(root, new RemoveNodeOp(null, nodes), "r", " b");

		// The new node has empty text, and its dumped type equals that of a default TreeNode.
		check(root, new CreateNodeOp(null, root.getChild(0).getChild(0), 0, TreeNode.NODE_TYPE_TEXT),
				"r", " a", "  a1", "  ", "  a2", " b", " c", "  c1");
	}

	@Test
	public void copyAndDragSeveralNodes() {
		TreeNode root = tree("r", " a", " b", " c", "  c1");
		DataStore store = new TestDataStore();
		TreeNode[] source = tree("s", " x", "  x1", " y").getChildren().toArray(new TreeNode[0]);

		// a paste of several nodes is one step; UP and DOWN get the nodes reversed, as the callers do
		int[] positions = { ControlLabel.UP, ControlLabel.DOWN, ControlLabel.RIGHT };
		String[][] expected = {
			{ "r", " a", " x", "  x1", " y", " b", " c", "  c1" },
			{ "r", " a", " b", " x", "  x1", " y", " c", "  c1" },
			{ "r", " a", " b", "  x", "   x1", "  y", " c", "  c1" } };
		for (int i = 0; i < positions.length; i++) {
			ArrayList<Operation> ops = new ArrayList<Operation>();
			// Each source node is copied on its own, relative to b, and all the copies are wrapped
			// into one CompositeOperation so that a single undo takes them back.
			for (TreeNode node : OpUtils.sortNodesForMoveOp(source, positions[i]))
				ops.add(new CopyNodeOp(null, root.getChild(1), store, node, store, positions[i], new NullTaskStatus()));
			check(root, new CompositeOperation(ops), expected[i]);
		}

		TreeNode[] drag = { root.getChild(0), root.getChild(2).getChild(0) };
		// a and c1 come from different parents; both are placed after b in the order given, ahead
		// of c.
		check(root, new DragNodeOp(null, root.getChild(1), drag, ControlLabel.DOWN), "r", " b", " a", " c1", " c");
		// This starts from the original tree, so a and c1 become the children of c.
		check(root, new DragNodeOp(null, root.getChild(2), drag, ControlLabel.RIGHT), "r", " b", " c", "  a", "  c1");
		// undo puts back the same node objects
		assertTrue(root.getChild(0) == drag[0] && root.getChild(2).getChild(0) == drag[1]);
	}

	@Test
	public void copyOrDragIntoCollapsedNodeOpensItUntilUndo() {
		TreeNode root = tree("r", " a", " b", "  b1");
		root.getChild(1).setExpand(false);
		DataStore store = new TestDataStore();
		TreeNode source = tree("s", " x").getChild(0);
		// b is collapsed before the copy; the expected dump has no "-", so b ends expanded, and
		// undo brings the "-" back.
		check(root, new CopyNodeOp(null, root.getChild(1), store, source, store, ControlLabel.RIGHT, new NullTaskStatus()),
				"r", " a", " b", "  b1", "  x");
		check(root, new DragNodeOp(null, root.getChild(1), new TreeNode[] { root.getChild(0) }, ControlLabel.RIGHT),
				"r", " b", "  b1", "  a");
	}
}

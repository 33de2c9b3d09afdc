/*
 * Lays out one row panel per tree node in pre-order, stacking visible rows top to bottom at the
 * container's full width. computeRows walks the tree once and yields a Row per node holding its
 * depth, 1-based line, visible line and section number. preferredLayoutSize and layoutContainer
 * both rebuild that list on every call. layoutContainer pushes the values into the panels and
 * nodes and refills lines, which getPanelByLine reads, so that lookup reflects the most recent
 * layout.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * TreeEditorPanel の行(TreeNodePanel)を文書順に上から並べます。
 * 行番号は文書順の通し番号(1 から)で、折りたたまれたノードの子孫は非表示になります。
 * 節(トピック)には兄弟の節の中での番号を振り、その節番号を行の頭に表示します。
 */
public class TreeLayoutManager implements LayoutManager {

	private TreeEditorPanel panel;
	private TreeNode rootNode;
	/** 行番号 - 1 を添字とするパネル */
	private ArrayList<TreeNodePanel> lines;

	public TreeLayoutManager(TreeEditorPanel panel, TreeEditorContext context) {
		this.panel = panel;
		// Until setRootNode is called there are no rows: preferred height is 0 and layoutContainer
		// places nothing.
		this.rootNode = null;
		this.lines = new ArrayList<TreeNodePanel>();
	}

	public void setRootNode(TreeNode rootNode) {
		this.rootNode = rootNode;
	}

	public TreeNodePanel getPanelByLine(int lineNumber) {
		// Reads the list built by the last layoutContainer call; lines outside 1..size give null,
		// and so does a line whose node has no panel, because those slots are still filled.
		if (lineNumber < 1 || lineNumber > lines.size())
			return null;

		return lines.get(lineNumber - 1);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container target) {
		int height = 0;
		for (Row row : computeRows(rootNode)) {
			TreeNodePanel nodePanel = panel.getPanel(row.node);
			// Rows without a panel and hidden rows add no height.
			if (nodePanel == null || !row.visible)
				continue;

			// The level is stored before measuring, so each row is measured at the depth it will
			// be laid out at.
			nodePanel.setLevel(row.level);
			height += nodePanel.getLayout().preferredLayoutSize(nodePanel).height;
		}
		// The width is a fixed minimum and only the height depends on the tree; for example,
		// visible rows of 20, 20 and 40 pixels give 80.
		return new Dimension(TreeEditorPanel.MINIMUM_CONTENT_WIDTH, height);
	}

	public Dimension minimumLayoutSize(Container target) {
		// Minimum equals preferred, so a parent that honours minimum sizes will not shrink the
		// rows below their preferred total.
		return preferredLayoutSize(target);
	}

	public void layoutContainer(Container target) {
		// lines is rebuilt from scratch on each layout so its indexes match the current line
		// numbers.
		lines.clear();
		int width = target.getWidth();
		int y = 0;
		for (Row row : computeRows(rootNode)) {
			TreeNodePanel nodePanel = panel.getPanel(row.node);
			// A null panel is still added so that index line - 1 stays aligned for the rows after
			// it.
			lines.add(nodePanel);
			if (nodePanel == null)
				continue;

			nodePanel.setLevel(row.level);
			nodePanel.setLine(row.line);
			// The section number (-1 for non-sections) is written into the node before getMark
			// runs, so the mark is computed after this pass's number is stored.
			row.node.setNumber(row.number);
			nodePanel.setMark(TreeNodeUtil.getMark(row.node));
			// Hidden rows still receive level, line, number and mark, but they get no bounds and
			// do not advance y.
			nodePanel.setVisible(row.visible);
			if (!row.visible)
				continue;

			nodePanel.setVisibleLine(row.visibleLine);
			// Each visible row gets its preferred height at the full container width, starting
			// where the previous visible row ended; doLayout then lays out the row's own children
			// at the new size.
			int height = nodePanel.getLayout().preferredLayoutSize(nodePanel).height;
			nodePanel.setBounds(0, y, width, height);
			nodePanel.doLayout();
			y += height;
		}
	}

	/**
	 * 行の一覧を文書順に作ります。
	 * @param root ルートノード(null なら空)
	 * @return 行の一覧
	 */
	static List<Row> computeRows(TreeNode root) {
		List<Row> rows = new ArrayList<Row>();
		// The root is row 1 at level 0, always visible, with number -1 even if it is a section;
		// the one-element array is a visible-row counter shared by the whole recursion.
		if (root != null)
			addRows(root, 0, -1, true, rows, new int[1]);
		return rows;
	}

	private static void addRows(TreeNode node, int level, int number, boolean visible, List<Row> rows,
			int[] visibleCount) {
		if (visible)
			visibleCount[0]++;
		// line counts every row, hidden or not; visibleLine counts only visible rows and is 0 for
		// hidden ones.
		rows.add(new Row(node, level, rows.size() + 1, visible ? visibleCount[0] : 0, visible, number));

		// Section numbers restart at 1 under each parent and count only section children, so
		// children section, non-section, section get 1, -1, 2.
		int sections = 0;
		for (int i = 0; i < node.getChildrenCount(); i++) {
			TreeNode child = node.getChild(i);
			int childNumber = TreeNodeIndex.isSection(child) ? ++sections : -1;
			// A child is visible only if this node is visible and expanded, so collapsing any
			// ancestor hides the whole subtree.
			addRows(child, level + 1, childNumber, visible && node.isExpand(), rows, visibleCount);
		}
	}

	/**
	 * Immutable snapshot of one row as computed by addRows.
	 */
	static class Row {
		final TreeNode node;
		final int level;
		final int line;
		final int visibleLine;
		final boolean visible;
		/** 節番号(節でなければ -1) */
		final int number;

		Row(TreeNode node, int level, int line, int visibleLine, boolean visible, int number) {
			this.node = node;
			this.level = level;
			this.line = line;
			this.visibleLine = visibleLine;
			this.visible = visible;
			this.number = number;
		}
	}
}

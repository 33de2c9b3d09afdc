/*
 * Draws a row's handle through the HandleRenderer chosen by the document style, using the current
 * handle color and panel type. If the component is editable, pressing on the handle toggles
 * whether the node is expanded, but only when the node has children. When a collapse would hide
 * the focused row, focus moves to the collapsed node. The tooltip shows the node's creation and
 * update times.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.theme.HandleRenderer;
import jp.drarelor.treeeditor.theme.HandleRendererRegistry;

/**
 * 行のハンドル(分岐点)です。
 * 子ノードがあればハンドルのクリックで展開と折りたたみを切り替えます。
 */
public class ControlLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/** 挿入位置: なし */
	public static final int NONE = 0;
	/** 挿入位置: 上(前の兄弟) */
	public static final int UP = 1;
	/** 挿入位置: 下(次の兄弟) */
	public static final int DOWN = 2;
	/** 挿入位置: 右(子) */
	public static final int RIGHT = 3;

	/**
	 * The preferred size is the renderer's size plus 3 pixels on each side; a 12x12 handle gives
	 * 18x18.
	 */
	private static final int MARGIN = 3;

	private TreeEditorModel model;
	private TreeNodePanel panel;
	private HandleColor handleColor;
	/**
	 * Passed to the renderer unchanged; it starts as the topic type.
	 */
	private int panelType;

	public ControlLabel(TreeEditorModel model, TreeNodePanel panel, boolean editable) {
		if (model == null || panel == null)
			throw new IllegalArgumentException();

		this.model = model;
		this.panel = panel;
		this.handleColor = model.getStyle().getTopicHandleColor();
		this.panelType = HandleRenderer.TYPE_TOPIC;
		setBackground(Color.white);

		// Read-only labels get no handler, so their handle never toggles.
		if (editable)
			addMouseListener(new ExpandHandler());
		refreshToolTip();
	}

	public void setPanelType(int panelType) {
		this.panelType = panelType;
		repaint();
	}

	public void setHandleColor(HandleColor handleColor) {
		if (handleColor == null)
			throw new IllegalArgumentException();

		this.handleColor = handleColor;
		repaint();
	}

	/**
	 * 展開・折りたたみの領域を返します。
	 * @return 子ノードが無ければ null
	 */
	public Rectangle getExpandRect() {
		// No expand area exists on a leaf, so clicks there are ignored.
		if (panel.getNode().getChildrenCount() == 0)
			return null;

		return getHandleRect();
	}

	public void refreshToolTip() {
		// Times are millisecond timestamps from the node, formatted on every refresh.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		TreeNode node = panel.getNode();
		setToolTipText("<html>作成: " + format.format(new Date(node.getCreate_time()))
				+ "<br>更新: " + format.format(new Date(node.getUpdate_time())) + "</html>");
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = getRenderer().getSize();
		return new Dimension(size.width + MARGIN * 2, size.height + MARGIN * 2);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		TreeNode node = panel.getNode();
		// A copy of the graphics is used, so renderer changes do not reach the painting of other
		// components.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			getRenderer().paint(g2, getHandleRect(), handleColor, panelType,
					node.getChildrenCount() > 0, node.isExpand());
		} finally {
			g2.dispose();
		}
	}

	private HandleRenderer getRenderer() {
		return HandleRendererRegistry.getInstance().getRenderer(model.getStyle().getHandleStyleClassname());
	}

	private Rectangle getHandleRect() {
		Dimension size = getRenderer().getSize();
		return new Rectangle(MARGIN, MARGIN, size.width, size.height);
	}

	private class ExpandHandler extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			Rectangle rect = getExpandRect();
			// The press must fall inside the handle rectangle and must not be a popup trigger.
			if (rect == null || !rect.contains(e.getPoint()) || e.isPopupTrigger())
				return;

			TreeNode node = panel.getNode();
			node.setExpand(!node.isExpand());
			// the focus must not stay on a row that is now hidden (keys and Cut would act on it)
			TreeEditorPanel editPanel = panel.getTreeEditorPanel();
			// Runs only when the node was just collapsed. It walks up from the focused node, and
			// if an ancestor's parent is the collapsed node, focus moves to that node. Example:
			// collapsing A while C is focused (C under B under A) moves focus to A.
			for (TreeNode n = editPanel.getFocusedNode(); !node.isExpand() && n != null; n = n.getParent())
				if (n.getParent() == node)
					editPanel.setFocusedNode(node, true);
		}
	}
}

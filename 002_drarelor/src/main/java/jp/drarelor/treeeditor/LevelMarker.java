/*
 * A ruler above the editor that reads the document style from the attached TreeEditorPanel. It
 * draws one tick per indent level, up to the deepest visible row, with a triangle at the focused
 * row's level. It also draws a header for each visible metadata column, right-aligned after the
 * content area. It installs its own ColumnMouseAdapter, which resizes columns by their left border
 * and moves them by their header. A resize updates the style directly, while a move runs as an
 * undoable operation that also shifts each node's metadata. Listeners are told of both. Before
 * setPanel, most queries return defaults or -1.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * エディタの上に置く目盛りです。
 * レベルごとのインデント位置(フォーカス行のレベルを強調)とメタデータ列の見出しを表示し、
 * 列の幅の変更と移動をマウスで受け付けます。
 * 列の座標は TreeEditorPanel の座標系です。
 */
public class LevelMarker extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed ruler height; also the height of every column rectangle.
	 */
	private static final int HEIGHT = 20;
	/** 列の最小幅 */
	static final int MIN_COLUMN_WIDTH = 16;
	/** 列の境界として掴める幅 */
	static final int BORDER_GRIP = 3;

	private static final Color BACKGROUND = new Color(0xe8e8e8);
	private static final Color FOCUS_COLOR = new Color(0x6495ed);

	private TreeEditorPanel panel;
	private ArrayList<LevelMarkerListener> listeners;
	/**
	 * The horizontal scroll position: it is subtracted when painting and added when turning mouse
	 * x into panel x.
	 */
	private int horizontalOffset;
	/**
	 * The deepest level of any visible row, recomputed by updateExpand; it sets how many ticks are
	 * drawn.
	 */
	private int maxLevel;
	/**
	 * The last column resized, which scrollToResizingColumn scrolls to; it is never reset to -1.
	 */
	private int resizingColumn;
	private int movingColumn;
	/**
	 * The column under the mouse while moving; an insertion bar is drawn at its left edge.
	 */
	private int movingTarget;

	public LevelMarker() {
		this.panel = null;
		this.listeners = new ArrayList<LevelMarkerListener>();
		this.horizontalOffset = 0;
		this.maxLevel = 0;
		this.resizingColumn = -1;
		this.movingColumn = -1;
		this.movingTarget = -1;

		// Its own mouse events use panel offset null and allow moving columns.
		ColumnMouseAdapter adapter = new ColumnMouseAdapter(this, null, true);
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
	}

	public void setPanel(TreeEditorPanel panel) {
		this.panel = panel;
	}

	public void addLevelMarkerListener(LevelMarkerListener l) {
		if (l == null)
			throw new IllegalArgumentException();

		listeners.add(l);
	}

	public int getMinimumEditorWidth(Dimension parentSize) {
		DocumentStyle style = getStyle();
		if (style == null)
			return TreeEditorPanel.MINIMUM_CONTENT_WIDTH;

		// The style's node content width plus every visible column, so no column has to be
		// squeezed.
		return style.getNodeContentWidth() + getColumnsWidth();
	}

	/**
	 * 表示される列の幅の合計を返します。
	 */
	public int getColumnsWidth() {
		DocumentStyle style = getStyle();
		if (style == null)
			return 0;

		int width = 0;
		for (MetadataDef def : style.getMetadataDefs()) {
			if (def.isVisible())
				width += def.getWidth();
		}
		return width;
	}

	/**
	 * 内容(列の左まで)の幅を返します。
	 */
	public int getContentWidth() {
		DocumentStyle style = getStyle();
		if (style == null)
			return TreeEditorPanel.MINIMUM_CONTENT_WIDTH;

		// The space left of the columns, but never less than the style's node content width.
		// Example: panel 800, columns 250, node width 400 gives 550. With a panel of 600 it gives
		// 400, and the columns run past the panel's right edge.
		return Math.max(getPanelWidth() - getColumnsWidth(), style.getNodeContentWidth());
	}

	/**
	 * 列の領域を返します。
	 * @param metadataIndex メタデータの番号
	 * @return 非表示の列や範囲外なら null
	 */
	public Rectangle getColumnRectangle(int metadataIndex) {
		DocumentStyle style = getStyle();
		if (style == null)
			return null;

		MetadataDef[] defs = style.getMetadataDefs();
		if (metadataIndex < 0 || metadataIndex >= defs.length || !defs[metadataIndex].isVisible())
			return null;

		// Columns follow the content in definition order, skipping hidden ones. Example: content
		// 550, widths 100 (hidden), 120, 130 puts column 1 at 550 and column 2 at 670.
		int x = getContentWidth();
		for (int i = 0; i < metadataIndex; i++) {
			if (defs[i].isVisible())
				x += defs[i].getWidth();
		}
		return new Rectangle(x, 0, defs[metadataIndex].getWidth(), HEIGHT);
	}

	public void updateModel() {
		updateExpand();
	}

	public void updateFocus() {
		repaint();
	}

	public void updateExpand() {
		maxLevel = 0;
		// Only visible rows count toward the deepest level.
		for (TreeLayoutManager.Row row : TreeLayoutManager.computeRows(panel == null ? null : panel.getRootNode())) {
			if (row.visible)
				maxLevel = Math.max(maxLevel, row.level);
		}
		if (panel != null) {
			// Row panels are repainted and laid out again, since expanding can change which rows
			// show.
			panel.repaintAll();
			panel.revalidate();
		}
		repaint();
	}

	public void updateMetadataDefs() {
		repaint();
	}

	public void scrollToResizingColumn() {
		Rectangle rc = getColumnRectangle(resizingColumn);
		if (rc == null || panel == null)
			return;

		Rectangle visible = panel.getVisibleRect();
		// Scrolls only horizontally to the column's left border, keeping the current vertical
		// position.
		panel.scrollRectToVisible(new Rectangle(rc.x, visible.y, 1, 1));
	}

	public void setHorizontalOffset(int offset) {
		this.horizontalOffset = offset;
		repaint();
	}

	public int getHorizontalOffset() {
		return horizontalOffset;
	}

	/**
	 * 左の境界が x の近くにある列を返します(列は右詰めなので左の境界で幅を変えます)。
	 * @param x パネル座標
	 * @return 列の番号、無ければ -1
	 */
	public int findColumnBorder(int x) {
		DocumentStyle style = getStyle();
		if (style == null)
			return -1;

		for (int i = 0; i < style.getMetadataDefs().length; i++) {
			Rectangle rc = getColumnRectangle(i);
			// A column matches when its left edge is within 3 pixels of x, on either side; the
			// first match in index order wins.
			if (rc != null && Math.abs(rc.x - x) <= BORDER_GRIP)
				return i;
		}
		return -1;
	}

	/**
	 * x を含む列を返します。
	 * @param x パネル座標
	 * @return 列の番号、無ければ -1
	 */
	public int findColumn(int x) {
		DocumentStyle style = getStyle();
		if (style == null)
			return -1;

		for (int i = 0; i < style.getMetadataDefs().length; i++) {
			Rectangle rc = getColumnRectangle(i);
			if (rc != null && rc.x <= x && x < rc.x + rc.width)
				return i;
		}
		return -1;
	}

	/**
	 * 列の幅を変えます。
	 */
	public void resizeColumn(int index, int width) {
		DocumentStyle style = getStyle();
		// Requires an attached style and a valid index.
		MetadataDef def = style.getMetadataDefs()[index];
		// Widths below 16 are raised to 16, so a column can never vanish by dragging.
		width = Math.max(width, MIN_COLUMN_WIDTH);
		// An unchanged width returns early, so listeners hear nothing during a drag that does not
		// move.
		if (def.getWidth() == width)
			return;

		// The style gets a new definition with the new width; every other field is copied from the
		// old one.
		MetadataDef newDef = new MetadataDef();
		newDef.setName(def.getName());
		newDef.setVisible(def.isVisible());
		newDef.setTextEditable(def.isTextEditable());
		newDef.setWidth(width);

		resizingColumn = index;
		style.updateMetadataDef(index, newDef);
		// Listeners are called on a copy, so a listener may add listeners during the call.
		for (LevelMarkerListener l : new ArrayList<LevelMarkerListener>(listeners))
			l.columnResizing(this);
	}

	/**
	 * 列を移動します。各ノードのメタデータも一緒に移動します。
	 * 取り消しの履歴に入れるので、前の操作の取り消しが列の並びと食い違いません。
	 */
	public void moveColumn(final int from, final int to) {
		// No style, or a move onto itself, records nothing in the undo history.
		if (getStyle() == null || from == to)
			return;

		TreeEditorFrame.getFrame(this).getContext().execute(new Operation() {
			public void execute(OnFinishHandler handler) {
				// Undo moves the column back from to to from, restoring both node metadata and
				// definitions.
				shiftColumn(from, to);
				handler.finished(this);
			}

			public void undo(OnFinishHandler handler) {
				shiftColumn(to, from);
				handler.finished(this);
			}

			// A column move cannot be repeated.
			public Operation createRepeat() {
				return null;
			}
		});
	}

	private void shiftColumn(int from, int to) {
		DocumentStyle style = getStyle();
		// Node metadata moves in every node first; the definition is looked up by its index from
		// before the move.
		moveMetadata(panel.getRootNode(), from, to);
		style.moveMetadataDef(style.getMetadataDefs()[from], to);
		for (LevelMarkerListener l : new ArrayList<LevelMarkerListener>(listeners))
			l.columnMoving(this, from, to);
	}

	/** 移動中の列の表示を設定します(-1 で解除)。 */
	void setMoving(int column, int target) {
		// Passing -1, -1 clears both the moving highlight and the insertion bar.
		movingColumn = column;
		movingTarget = target;
		repaint();
	}

	/** 列の境界の上ならカーソルを変えます。 */
	boolean refreshCursor(JComponent comp, int x) {
		if (findColumnBorder(x) < 0)
			return false;

		comp.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		return true;
	}

	DocumentStyle getStyle() {
		// Returns null until a panel with a model is attached; callers treat null as nothing to
		// show.
		if (panel == null || panel.getModel() == null)
			return null;

		return panel.getModel().getStyle();
	}

	int getPanelWidth() {
		// Requires an attached panel.
		return panel.getWidth();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(TreeEditorPanel.MINIMUM_CONTENT_WIDTH, HEIGHT);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Dimension size = getSize();
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, size.width, size.height);
		g.setColor(Color.gray);
		g.drawLine(0, size.height - 1, size.width, size.height - 1);

		DocumentStyle style = getStyle();
		if (style == null)
			return;

		// レベルごとのインデント位置
		int focusedLevel = getFocusedLevel();
		FontMetrics fm = g.getFontMetrics();
		for (int level = 0; level <= maxLevel; level++) {
			// Tick x is 2 plus the handle label and gap, plus the style's indent for that level,
			// minus the scroll offset.
			int x = 2 + TreeNodePanel.LABEL_SIZE + TreeNodePanel.H_GAP + style.getIndentSize(level) - horizontalOffset;
			if (level == focusedLevel) {
				g.setColor(FOCUS_COLOR);
				// A small downward triangle under the focused row's level.
				g.fillPolygon(new int[] { x - 4, x + 5, x }, new int[] { size.height - 7, size.height - 7, size.height - 2 }, 3);
			}
			g.setColor(Color.darkGray);
			g.drawLine(x, size.height - 5, x, size.height - 1);
			// Levels are shown counting from 1, so the root row is labelled 1.
			g.drawString(String.valueOf(level + 1), x + 2, fm.getAscent());
		}

		// 列の見出し
		MetadataDef[] defs = style.getMetadataDefs();
		for (int i = 0; i < defs.length; i++) {
			Rectangle rc = getColumnRectangle(i);
			if (rc == null)
				continue;

			// Converts panel coordinates to ruler coordinates.
			int x = rc.x - horizontalOffset;
			g.setColor(i == movingColumn ? FOCUS_COLOR.brighter() : Color.white);
			g.fillRect(x, 0, rc.width, size.height - 1);
			g.setColor(Color.gray);
			g.drawLine(x - 1, 0, x - 1, size.height);
			g.drawLine(x + rc.width - 1, 0, x + rc.width - 1, size.height);
			g.setColor(Color.black);
			// Names are clipped 2 pixels inside each side, so long names do not spill into the
			// next header.
			Graphics cg = g.create(x + 2, 0, Math.max(rc.width - 4, 0), size.height);
			cg.drawString(defs[i].getName() == null ? "" : defs[i].getName(), 0, fm.getAscent() + 2);
			cg.dispose();
			// The insertion bar is drawn only when the target differs from the column being moved.
			if (i == movingTarget && movingTarget != movingColumn) {
				g.setColor(FOCUS_COLOR);
				g.fillRect(x, 0, 3, size.height);
			}
		}
	}

	private int getFocusedLevel() {
		TreeNode node = panel.getFocusedNode();
		if (node == null)
			return -1;

		int level = 0;
		// The level is the number of ancestors, so the root is 0.
		for (TreeNode p = node.getParent(); p != null; p = p.getParent())
			level++;
		return level;
	}

	private static void moveMetadata(TreeNode node, int from, int to) {
		// Each node's value moves from index from to index to, and the recursion covers every
		// node, collapsed or not.
		node.moveMetadata(from, to, node.getMetadata(from));
		for (int i = 0; i < node.getChildrenCount(); i++)
			moveMetadata(node.getChild(i), from, to);
	}
}

/*
 * Handles mouse input for the metadata columns, either on the LevelMarker itself or on a row
 * panel. Every event x is first converted to panel coordinates. A press on a column's left border
 * starts a resize. Otherwise, if moving is allowed, a press on a column starts a move. Drags
 * resize the column or update the move target, and release performs the move through the marker.
 */
package jp.drarelor.treeeditor;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * メタデータ列の左の境界のドラッグで列幅を変え、
 * movable なら見出しのドラッグで列を移動します。
 */
public class ColumnMouseAdapter extends MouseAdapter {

	private LevelMarker marker;
	private TreeNodePanel nodePanel;
	private boolean movable;

	/**
	 * -1 means no resize or move is in progress; mouseReleased always clears both.
	 */
	private int resizingColumn = -1;
	private int startX;
	private int startWidth;
	private int movingColumn = -1;

	/**
	 * @param marker 列の目盛り
	 * @param nodePanel 行のパネル(目盛り自身の場合は null)
	 * @param movable 列の移動を受け付けるか
	 */
	public ColumnMouseAdapter(LevelMarker marker, TreeNodePanel nodePanel, boolean movable) {
		if (marker == null)
			throw new IllegalArgumentException();

		this.marker = marker;
		this.nodePanel = nodePanel;
		this.movable = movable;
	}

	/**
	 * 列の境界の上ならリサイズのカーソルにします。
	 * @return カーソルを変えた場合は true
	 */
	public boolean refreshCursor(MouseEvent e) {
		return marker.refreshCursor((JComponent) e.getComponent(), toPanelX(e));
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Only the marker itself resets the cursor here; the handler used for row panels leaves
		// the cursor to its owner.
		if (nodePanel == null && !refreshCursor(e))
			marker.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e))
			return;

		int x = toPanelX(e);
		resizingColumn = marker.findColumnBorder(x);
		if (resizingColumn >= 0) {
			startX = x;
			// The width at press time; each drag is measured from this, not from the previous
			// drag.
			startWidth = marker.getColumnRectangle(resizingColumn).width;
		} else if (movable) {
			movingColumn = marker.findColumn(x);
			if (movingColumn >= 0)
				marker.setMoving(movingColumn, movingColumn);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		int x = toPanelX(e);
		if (resizingColumn >= 0) {
			// Columns are right-aligned and resized from their left border, so moving left widens
			// the column. Example: start 100 wide at x 500, drag to 480, new width 120.
			marker.resizeColumn(resizingColumn, startWidth - (x - startX));
		} else if (movingColumn >= 0) {
			// findColumn may return -1 off the columns; the marker then draws no insertion bar.
			marker.setMoving(movingColumn, marker.findColumn(x));
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (movingColumn >= 0) {
			int target = marker.findColumn(toPanelX(e));
			int from = movingColumn;
			movingColumn = -1;
			// The move preview is cleared before moving, and a release outside every column
			// cancels the move.
			marker.setMoving(-1, -1);
			if (target >= 0)
				marker.moveColumn(from, target);
		}
		resizingColumn = -1;
	}

	private int toPanelX(MouseEvent e) {
		// For the marker, the horizontal scroll offset is added; for a row panel, the panel's own
		// x is added.
		if (nodePanel == null)
			return e.getX() + marker.getHorizontalOffset();
		return e.getX() + nodePanel.getX();
	}
}

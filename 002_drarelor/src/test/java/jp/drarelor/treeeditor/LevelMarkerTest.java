/*
 * Checks how metadata columns are laid out and resized, using a LevelMarker subclass whose style
 * and panel width come from test fields instead of a real window. The last test uses a real frame
 * instead, to see that undo takes back a column move before an earlier metadata edit.
 */
package jp.drarelor.treeeditor;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.op.ChangeMetadataTextOp;

import junit.framework.TestCase;

/**
 * メタデータ列の位置と大きさの検査です。
 */
public class LevelMarkerTest extends TestCase {

	/**
	 * The anonymous marker reads these fields on every call, so a test can change panelWidth after
	 * setUp and the marker sees the new value.
	 */
	private DocumentStyle style;
	private int panelWidth;
	private LevelMarker marker;

	@Override
	protected void setUp() {
		style = DocumentStyle.getDefault();
		// Only visible columns take room, so the columns span 80 + 60 = 140 and hidden B adds
		// nothing.
		style.setMetadataDefs(new MetadataDef[] { def("A", 80, true), def("B", 50, false), def("C", 60, true) });
		panelWidth = 500;
		marker = new LevelMarker() {
			private static final long serialVersionUID = 1L;

			@Override
			DocumentStyle getStyle() {
				return style;
			}

			@Override
			int getPanelWidth() {
				return panelWidth;
			}
		};
	}

	public void testColumnGeometry() {
		// 500 - 140 = 360 is left for content, so column 0 starts at x 360 and column 2 starts at
		// 360 + 80 = 440.
		assertEquals(140, marker.getColumnsWidth());
		assertEquals(360, marker.getContentWidth());
		assertEquals(new Rectangle(360, 0, 80, 20), marker.getColumnRectangle(0));
		assertNull(marker.getColumnRectangle(1));
		assertEquals(440, marker.getColumnRectangle(2).x);
		// findColumnBorder counts 442, two pixels past column 2's left edge, as that column's
		// border. 450 lies inside column 2, and 100 lies in the content area, which gives -1.
		assertEquals(2, marker.findColumnBorder(442));
		assertEquals(2, marker.findColumn(450));
		assertEquals(-1, marker.findColumn(100));
	}

	public void testNarrowPanelKeepsContentWidth() {
		panelWidth = 350;
		// 350 - 140 would leave 210, but the content keeps 300. The editor therefore needs 300 +
		// 140 = 440.
		assertEquals(300, marker.getContentWidth());
		assertEquals(440, marker.getMinimumEditorWidth(new java.awt.Dimension(350, 100)));
	}

	public void testResizeKeepsMinimumWidth() {
		final int[] events = new int[1];
		marker.addLevelMarkerListener(new LevelMarkerListener() {
			public void columnResizing(LevelMarker source) {
				events[0]++;
			}

			public void columnMoving(LevelMarker source, int from, int to) {
			}
		});
		// A width of 5 is raised to MIN_COLUMN_WIDTH, and the listener gets exactly one
		// columnResizing call.
		marker.resizeColumn(2, 5);
		assertEquals(LevelMarker.MIN_COLUMN_WIDTH, style.getMetadataDefs()[2].getWidth());
		assertEquals(1, events[0]);
	}

	/** A column move is undone before the edits made ahead of it, so each column keeps its own values. */
	public void testColumnMoveUndoneInOrder() throws Exception {
		final TreeEditorFrame frame = TestFrame.create();
		try {
			SwingUtilities.invokeAndWait(() -> {
				TreeEditorPanel editPanel = frame.getTreeEditorPanel();
				frame.getContentPane().add(editPanel.getLevelMarker()); // in the window, as start() puts it
				DocumentStyle docStyle = editPanel.getModel().getStyle();
				docStyle.setMetadataDefs(new MetadataDef[] { def("A", 80, true), def("B", 50, true) });
				TreeNode node = frame.getRootNode();
				node.setMetadata(0, new Metadata("a"));
				// The metadata edit runs through the context and so goes on the undo list before
				// the move. Metadata 0 is set directly, so it is not on that list.
				frame.getContext().execute(new ChangeMetadataTextOp(editPanel, node, 1, "b", 1, "", 0));
				editPanel.getLevelMarker().moveColumn(0, 1);
				// One undo takes back only the latest step, the column move. A is first again, and
				// "a" and "b" stay with their columns.
				frame.getContext().undo();
				assertEquals("A", docStyle.getMetadataDefs()[0].getName());
				assertEquals("a", node.getMetadata(0).getText());
				assertEquals("b", node.getMetadata(1).getText());
			});
		} finally {
			TestFrame.dispose(frame);
		}
	}

	/**
	 * Builds a MetadataDef with the given name, width and visibility.
	 */
	private static MetadataDef def(String name, int width, boolean visible) {
		MetadataDef def = new MetadataDef();
		def.setName(name);
		def.setWidth(width);
		def.setVisible(visible);
		return def;
	}
}

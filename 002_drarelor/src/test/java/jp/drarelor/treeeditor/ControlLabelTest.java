/*
 * Drives a window built by TestFrame on the Swing event thread. Focus goes to the root's first
 * child, then a synthetic left mouse press inside the root's expand box collapses the root. The
 * frame is rebuilt before each test and disposed after it.
 */
package jp.drarelor.treeeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ControlLabelTest {

	private TreeEditorFrame frame;

	@Before
	public void setUp() throws Exception {
		frame = TestFrame.create();
	}

	@After
	public void tearDown() {
		TestFrame.dispose(frame);
	}

	/** Collapsing a row whose child has the focus moves the focus to that row, not to a hidden one. */
	@Test
	public void collapseMovesFocusOffHiddenRow() throws Exception {
		// invokeAndWait runs the whole check on the event thread and waits for it, so the
		// assertions see the press fully handled.
		SwingUtilities.invokeAndWait(() -> {
			TreeEditorPanel editPanel = frame.getTreeEditorPanel();
			TreeNode root = frame.getRootNode();
			editPanel.setFocusedNode(root.getChild(0), true);
			ControlLabel label = editPanel.getPanel(root).getControlLabel();
			Rectangle r = label.getExpandRect();
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 1, r.y + 1, 1, false,
					MouseEvent.BUTTON1));
			assertFalse(root.isExpand());
			assertSame(root, editPanel.getFocusedNode());
		});
	}
}

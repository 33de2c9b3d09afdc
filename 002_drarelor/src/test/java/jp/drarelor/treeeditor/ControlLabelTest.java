package jp.drarelor.treeeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.updater.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ControlLabelTest {

	private TreeEditorFrame frame;

	@Before
	public void setUp() throws Exception {
		UpdateServiceLoader loader = (UpdateServiceLoader) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { UpdateServiceLoader.class }, (proxy, method, args) -> null);
		frame = new TreeEditorFrame(loader, new UpdateService(new File("update-site.properties").toURI().toURL()));
		frame.getContext().setComponentMaker(new ComponentMaker() {
			@Override
			public JMenuBar createMenuBar(String id) {
				return new JMenuBar();
			}
		});
		frame.notifyFrameCreated();
		TreeNodeUtil.setNewModel(frame);
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/** Collapsing a row whose child has the focus moves the focus to that row, not to a hidden one. */
	@Test
	public void collapseMovesFocusOffHiddenRow() throws Exception {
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

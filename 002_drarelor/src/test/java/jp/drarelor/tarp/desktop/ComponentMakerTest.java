/*
 * Checks that the window's ComponentMaker builds the "default" menu bar and the "SELECTED_NODE"
 * popup from its definitions. It covers the menu count and titles, the first File item and its
 * accelerator, the separator and recent-file list at fixed positions, the undo item wired to
 * UndoActionListener, and the last Edit item.
 */
package jp.drarelor.tarp.desktop;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;

import jp.drarelor.treeeditor.TestFrame;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.action.RecentFileList;
import jp.drarelor.treeeditor.action.UndoActionListener;

import junit.framework.TestCase;

public class ComponentMakerTest extends TestCase {

	/** The menus as the window builds them, with the window's injector. */
	public void testMenusFromDefinition() throws Exception {
		TreeEditorFrame frame = TestFrame.create();
		try {
			ComponentMaker maker = frame.getContext().getComponentMaker();
			JMenuBar bar = maker.createMenuBar("default");
			assertEquals(3, bar.getMenuCount());
			assertEquals("ファイル(F)", bar.getMenu(0).getText());
			assertEquals("ヘルプ(H)", bar.getMenu(2).getText());

			JMenu file = bar.getMenu(0);
			assertEquals("開く...", file.getItem(0).getText());
			assertEquals(KeyEvent.VK_O, file.getItem(0).getAccelerator().getKeyCode());
			// getMenuComponent counts every component, separators included, unlike getItem.
			assertTrue(file.getMenuComponent(3) instanceof JSeparator);
			assertTrue(file.getMenuComponent(4) instanceof RecentFileList);

			JMenu edit = bar.getMenu(1);
			assertEquals("元に戻す", edit.getItem(0).getText());
			assertTrue(edit.getItem(0).getActionListeners()[0] instanceof UndoActionListener);
			assertEquals("フル リロード", edit.getItem(edit.getItemCount() - 1).getText());

			assertEquals(3, maker.createPopupMenu("SELECTED_NODE").getComponentCount());
		} finally {
			// Disposes the window even when an assertion fails.
			TestFrame.dispose(frame);
		}
	}
}

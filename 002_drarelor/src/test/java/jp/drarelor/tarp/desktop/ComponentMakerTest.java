package jp.drarelor.tarp.desktop;

import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import jp.drarelor.treeeditor.action.*;

import junit.framework.TestCase;

public class ComponentMakerTest extends TestCase {

	/** Binds the classes the definition names to plain instances (no frame or context injected). */
	private static <T> void bindPlain(Binder binder, final Class<T> type) {
		binder.bind(type).toProvider(() -> {
			try {
				return type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public void testMenusFromDefinition() {
		Injector injector = Guice.createInjector(binder -> {
			for (Class<?> type : new Class<?>[] { LoadActionListener.class, SaveActionListener.class,
					SaveAsActionListener.class, UndoActionListener.class, RedoActionListener.class,
					CutActionListener.class, CopyActionListener.class, PasteActionListener.class,
					StyleSettingActionListener.class, JSReloadActionListener.class,
					FullReloadActionListener.class, RecentFileList.class })
				bindPlain(binder, type);
		});
		ComponentMaker maker = new ComponentMaker();
		maker.setInjector(injector);

		JMenuBar bar = maker.createMenuBar("default");
		assertEquals(3, bar.getMenuCount());
		assertEquals("ファイル(F)", bar.getMenu(0).getText());
		assertEquals("ヘルプ(H)", bar.getMenu(2).getText());

		JMenu file = bar.getMenu(0);
		assertEquals("開く...", file.getItem(0).getText());
		assertEquals(KeyEvent.VK_O, file.getItem(0).getAccelerator().getKeyCode());
		assertTrue(file.getMenuComponent(3) instanceof JSeparator);
		assertTrue(file.getMenuComponent(4) instanceof RecentFileList);

		JMenu edit = bar.getMenu(1);
		assertEquals("元に戻す", edit.getItem(0).getText());
		assertTrue(edit.getItem(0).getActionListeners()[0] instanceof UndoActionListener);
		assertEquals("フル リロード", edit.getItem(edit.getItemCount() - 1).getText());

		JPopupMenu popup = maker.createPopupMenu("SELECTED_NODE");
		assertEquals(3, popup.getComponentCount());
	}
}

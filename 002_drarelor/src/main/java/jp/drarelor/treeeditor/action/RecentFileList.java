/*
 * Builds the recent-files submenu from the context's config and rebuilds it whenever the config is
 * updated. Injection supplies the frame and the context. Setting the context fills the menu and
 * registers this menu for updates. Each item loads its file after a loadability check. The file
 * goes into the current frame when that frame is empty, and otherwise into a new frame, which then
 * receives focus.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorContextListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.config.RecentFile;
import jp.drarelor.treeeditor.io.ModelLocation;

/**
 * 「最近使ったファイル」リストです。
 */
public class RecentFileList extends JMenu implements TreeEditorContextListener {

	private static final long serialVersionUID = 1L;
	private static final String NAME = "最近使ったファイル";

	protected TreeEditorFrame parent = null;
	protected TreeEditorContext context = null;

	/**
	 * Builds the menu label for a recent file: its title, or its path when the title is null. A
	 * null file is rejected.
	 */
	public static String getTitle(RecentFile file) {
		if (file == null) {
			throw new IllegalArgumentException();
		}
		String title = file.getTitle();
		if (title != null) {
			return title;
		}
		return file.getPath();
	}

	public RecentFileList() {
		super(NAME);
	}

	@Inject
	public void setParent(TreeEditorFrame parent) {
		this.parent = parent;
	}

	@Inject
	public void setContext(TreeEditorContext context) {
		this.context = context;
		// Fills the menu now, then keeps it in sync through configUpdated.
		refresh();
		context.addTreeEditorContextListener(this);
	}

	@Override
	public void configUpdated(TreeEditorContext context) {
		refresh();
	}

	@Override
	public void dirtyChanged(TreeEditorContext context) {
		// Do nothing
	}

	/**
	 * Rebuilds the items from scratch. The menu is disabled when there is no context, no list, or
	 * an empty list.
	 */
	private void refresh() {

		// 一旦、クリア
		removeAll();

		// 最近使ったファイルリストが取得できない場合、メニュー無効
		if (context == null) {
			setEnabled(false);
			return;
		}
		List<RecentFile> recentFiles = context.getConfig().getRecentFiles();
		if (recentFiles == null) {
			setEnabled(false);
			return;
		}
		if (recentFiles.size() == 0) {
			setEnabled(false);
			return;
		}
		// 最近使ったファイルがある場合、メニュー有効
		setEnabled(true);
		// Walks the list from its end, so the last stored entry appears at the top. For example,
		// [a, b, c] shows c, b, a.
		for (int i = recentFiles.size() - 1; i >= 0; i--) {
			createMenuItem(recentFiles.get(i));
		}
	}

	private void createMenuItem(RecentFile recentFile) {

		JMenuItem menuItem = new JMenuItem(new ActionImpl(getTitle(recentFile), recentFile));
		add(menuItem);
	}


	private class ActionImpl extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private RecentFile file;

		public ActionImpl(String title, RecentFile file) {
			super(title);
			if (file == null) {
				throw new IllegalArgumentException();
			}
			this.file = file;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			try {

				String path = file.getPath();

				// 読込権限チェック
				ModelLocation location = context.getModelTypeManager().getLocation(path);
				if (!LoadActionListener.checkLoadable(parent, null, location)) {
					return;
				}

				// 読み込み方法
				int loadMode = 0;
				TreeEditorFrame loadTargetFrame = null;
				if (parent.isEmpty()) {

					// データが空のモデルは、モデルの内容を置き換え
					loadMode = 1;
					loadTargetFrame = parent;

				} else {

					// データがある場合、新ウィンドウで読込
					loadMode = 2;
					loadTargetFrame = TreeEditor.createNewFrame(
							parent.getUpdateServiceLoader(), parent.getUpdateService());
				}

				// モデル読込タスクを生成・実行
				loadTargetFrame.startTaskAndWait(new LoadTask(loadMode, loadTargetFrame, path, parent.getNewBounds()));

				// 新ウィンドウで読込した場合、フォーカスを移動
				if (parent != loadTargetFrame) {
					// Focus is requested later on the event thread, after the load task has been
					// waited for.
					SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
				}

			} catch (IOException e) {
				// I/O failures are reported in an exception dialog on the event dispatch thread.
				ExceptionDialog.showDialogOnEventDispatchThread(e);
			}
		}
	}
}

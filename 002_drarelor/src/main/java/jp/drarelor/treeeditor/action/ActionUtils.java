/*
 * Shared helpers for the open and save file choosers: filling the filter list from the registered
 * file types, choosing the starting folder, and asking before overwriting.
 */
package jp.drarelor.treeeditor.action;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.LocalFileFilter;
import jp.drarelor.treeeditor.io.LocalFileType;
import jp.drarelor.treeeditor.io.ModelTypeManager;

/**
 * 開く・保存のファイル選択で共通の処理です。
 */
public class ActionUtils {

	/**
	 * 登録されている形式のフィルタを選択肢に加えます。最初の形式 (.zte) を選択状態にします。
	 * @param mode 1: 保存 (「すべてのファイル」は使わない), それ以外: 開く
	 */
	public static void addZipExtension(ModelTypeManager manager, JFileChooser chooser, int mode) {
		if (manager == null || chooser == null)
			throw new IllegalArgumentException();
		// Only mode 1 removes the all-files choice; LoadActionListener passes 0 and so keeps it.
		if (mode == 1)
			chooser.setAcceptAllFileFilterUsed(false);
		FileFilter first = null;
		// Filters are added in the manager's order, each wrapped so JFileChooser can use it; with
		// no types, nothing is selected and the chooser's default filter remains.
		for (LocalFileType type : manager.getFileTypes()) {
			FileFilter filter = new FilterAdapter(type.getLocalFilter());
			chooser.addChoosableFileFilter(filter);
			if (first == null)
				first = filter;
		}
		if (first != null)
			chooser.setFileFilter(first);
	}

	/**
	 * フレームのカレントディレクトリ、なければ最後に使ったディレクトリを選択します。
	 */
	public static void initCurrentDirectory(TreeEditorFrame frame, TreeEditorContext context, JFileChooser chooser) {
		String dir = frame.getCurrentDirectory();
		// Without a frame directory, the configured default file is used; JFileChooser takes its
		// parent folder when it is not a directory.
		chooser.setCurrentDirectory(dir != null ? new File(dir) : context.getConfig().getDefaultFile());
	}

	/**
	 * 上書き確認をします。
	 * @return 0: 上書きする, それ以外: しない
	 */
	public static int showFileExistsDialog(TreeEditorFrame parent) {
		// Returns YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) when the dialog is closed,
		// so only an explicit yes means overwrite.
		return JOptionPane.showConfirmDialog(parent, "ファイルは既に存在します。上書きしますか？",
				"上書き確認", JOptionPane.YES_NO_OPTION);
	}

	// LocalFileFilter を JFileChooser で使えるようにします
	private static class FilterAdapter extends FileFilter implements LocalFileFilter {

		private LocalFileFilter filter;

		public FilterAdapter(LocalFileFilter filter) {
			this.filter = filter;
		}

		@Override
		public boolean accept(File file) {
			// Directories are always accepted so the user can browse into folders whatever the
			// wrapped filter says.
			return file.isDirectory() || filter.accept(file);
		}

		@Override
		public String getDescription() {
			return filter.getDescription();
		}

		@Override
		public String normalize(String path) {
			return filter.normalize(path);
		}
	}
}

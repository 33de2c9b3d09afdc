/*
 * Implements the save command. When the frame has a current file whose name a saver recognises, it
 * confirms through that saver and saves in place with no dialog; otherwise it shows a save chooser
 * starting at the default data folder, the current file renamed with the document extension, or
 * the current directory. The chosen name is normalised by a LocalFileFilter when no saver matches
 * it, checked by the saver, confirmed for overwrite if the file exists, and written by a SaveTask
 * whose result is returned.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.io.LocalFileFilter;
import jp.drarelor.treeeditor.io.ModelIO;
import jp.drarelor.treeeditor.io.ModelLocation;

/**
 * [ファイル]-[保存] のアクションリスナです。
 */
public class SaveActionListener extends TreeEditorActionListener {

	/**
	 * モデル保存を実行します。
	 * @param parent 親フレーム
	 * @param context TreeEditorContext
	 * @return 正常に保存された場合は true、それ以外は false
	 * @throws IOException 入出力例外が発生した場合
	 */
	public static boolean save(TreeEditorFrame parent, TreeEditorContext context) throws IOException {

		if (parent == null || context == null) {
			throw new IllegalArgumentException();
		}

		JFileChooser chooser = new  JFileChooser();

		// 保存先を指定
		if (parent.getCurrentDirectory() == null) {

			// カレントディレクトリが未定義の場合、（仕方がないので）デフォルトデータフォルダを選択
			TreeEditorConfig config = context.getConfig();
			chooser.setCurrentDirectory(config.getDefaultFile());
		} else {

			String currentFilename = parent.getCurrentFilename();

			if (currentFilename != null) {

				// カレントファイルに対応する保存形式があれば、そのまま上書き保存。
				if (context.getModelTypeManager().getSaver(currentFilename) != null) {

					// If the saver's confirmation declines, the save stops and returns false.
					if (!checkSavable(parent, parent, context.getModelTypeManager().getLocation(currentFilename))) {
						return false;
					}
					final SaveTask task = new SaveTask(parent, parent.getCurrentDirectory(), currentFilename);
					task.execute();
					return task.isSaved();
				}

				// 保存形式がなければ、拡張子を置き換え
				File file = replaceZipExt(currentFilename);
				chooser.setSelectedFile(file);

			} else {
				File file = new File(parent.getCurrentDirectory());
				chooser.setCurrentDirectory(file);
			}
		}

		ActionUtils.addZipExtension(context.getModelTypeManager(), chooser, 1);

		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {

			// 保存先ファイルを取得
			FileFilter filter = chooser.getFileFilter();
			String filename = chooser.getSelectedFile().getAbsolutePath();
			String dir = chooser.getCurrentDirectory().getAbsolutePath();

			// Normalisation applies only when no saver recognises the name as typed, so recognised
			// names are kept unchanged.
			if (filter instanceof LocalFileFilter && context.getModelTypeManager().getSaver(filename) == null) {
				filename = ((LocalFileFilter)filter).normalize(filename);
			}

			if (!checkSavable(parent, parent, context.getModelTypeManager().getLocation(filename))) {
				return false;
			}

			// 保存先ファイル名が既に存在する場合、上書き確認
			File existsFile = new File(filename);
			int writeflag;
			// A new file needs no confirmation; for an existing one, any answer other than YES
			// from the dialog ends with false.
			if (!existsFile.exists()) {
				writeflag = JOptionPane.YES_OPTION;
			} else {
				writeflag = ActionUtils.showFileExistsDialog(parent);
			}

			if (writeflag == JOptionPane.YES_OPTION) {
				final SaveTask task = new SaveTask(parent, dir, filename);
				task.execute();
				return task.isSaved();
			}
		}

		return false;
	}


	/**
	 * 保存が可能かどうかをチェックします。
	 * @param parent 親フレーム
	 * @param targetFrame 保存ダイアログまたは実行待機ダイアログの親フレーム
	 * @param path ファイルパス
	 * @return 保存可能な場合、 true
	 */
	public static boolean checkSavable(TreeEditorFrame parent, TreeEditorFrame targetFrame, ModelLocation path) {

		if (parent == null || path == null) {
			throw new IllegalArgumentException();
		}
		// A path that no saver matches throws IllegalArgumentException instead of returning false;
		// otherwise the saver's confirmation dialog decides the result.
		ModelIO io = parent.getContext().getModelTypeManager().getSaver(path.toString());
		if (io == null) {
			throw new IllegalArgumentException();
		}

		return io.showConfirmDialog(parent, path);
	}


	/**
	 * 拡張子をドキュメント拡張子に置き換えたファイルオブジェクトを取得します。
	 * @param path パス
	 */
	private static File replaceZipExt(String path) {

		File file = new File(path);

		String newfilename = TreeNodeDataManager.replaceExt(file.getName(), TreeNodeDataManager.EXT_ZIP);
		return new File(file.getParentFile(), newfilename);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {

			// The boolean result is ignored here; an IOException is reported through a dialog on
			// the event dispatch thread.
			save(parent, context);
		} catch (IOException e) {
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}
}

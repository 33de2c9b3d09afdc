/*
 * Implements save-as: unlike the plain save it always shows the chooser, with its directory set by
 * ActionUtils, then normalises the name, checks it with the saver, confirms overwrite of an
 * existing file and writes with a SaveTask, returning whether that task saved.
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
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.LocalFileFilter;

/**
 * [ファイル]-[名前をつけて保存] のアクションリスナです。
 */
public class SaveAsActionListener extends TreeEditorActionListener {

	/**
	 * 名前をつけて保存を実行します。
	 * @param parent 親フレーム
	 * @param context TreeEditorContext
	 * @return 正常に保存された場合は true、それ以外は false
	 * @throws IOException 入出力例外が発生した場合
	 */
	public static boolean saveAs(TreeEditorFrame parent, TreeEditorContext context) throws IOException {

		JFileChooser chooser = new JFileChooser();
		ActionUtils.initCurrentDirectory(parent, context, chooser);
		ActionUtils.addZipExtension(context.getModelTypeManager(), chooser, 1);

		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {

			String filename = chooser.getSelectedFile().getAbsolutePath();
			String dir = chooser.getCurrentDirectory().getAbsolutePath();

			FileFilter filter = chooser.getFileFilter();
			// The filter's normalize runs only when no saver recognises the name as typed.
			if (filter instanceof LocalFileFilter && context.getModelTypeManager().getSaver(filename) == null) {

				filename = ((LocalFileFilter)filter).normalize(filename);
			}

			if (!SaveActionListener.checkSavable(parent, parent, context.getModelTypeManager().getLocation(filename))) {
				return false;
			}

			// 保存先ファイル名が既に存在する場合、上書き確認
			File existsFile = new File(filename);
			int writeflag;
			if (!existsFile.exists()) {
				writeflag = JOptionPane.YES_OPTION;
			} else {
				writeflag = ActionUtils.showFileExistsDialog(parent);
			}

			// Writing happens only for a file that does not exist yet or after an explicit YES;
			// any other answer returns false.
			if (writeflag == JOptionPane.YES_OPTION) {
				final SaveTask task = new SaveTask(parent, dir, filename);
				task.execute();
				return task.isSaved();
			}
		}

		return false;
	}


	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// The save result is not used; an IOException is shown on the event dispatch thread.
			saveAs(parent, context);
		} catch (IOException e) {
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}
}

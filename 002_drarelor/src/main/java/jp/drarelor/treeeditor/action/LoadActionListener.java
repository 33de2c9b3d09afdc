/*
 * Drives opening a file. A chooser picks a path, and checkLoadable confirms that a loader exists
 * and lets that loader ask the user. open then runs a LoadTask, either in the calling frame if it
 * is empty or in a newly created frame.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.ModelIO;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;

/**
 * [ファイル]-[開く] のアクションリスナです。
 */
public class LoadActionListener extends TreeEditorActionListener {

	/**
	 * 読み込みが可能かどうかをチェックします。
	 * @param parent 親フレーム
	 * @param targetFrame 読み込み先フレーム (未使用)
	 * @param path ファイルパス
	 * @return 読み込み可能な場合、 true
	 */
	public static boolean checkLoadable(TreeEditorFrame parent, TreeEditorFrame targetFrame, ModelLocation path) {
		if (parent == null || path == null)
			throw new IllegalArgumentException();
		// The loader is chosen by the path string; when none matches, the user is told and false
		// is returned.
		ModelIO io = parent.getContext().getModelTypeManager().getLoader(path.toString());
		if (io == null) {
			JOptionPane.showMessageDialog(parent, path + " は開くことのできない形式です。", "開く", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Otherwise the loader's own confirmation decides the result.
		return io.showConfirmDialog(parent, path);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			ModelTypeManager manager = context.getModelTypeManager();
			JFileChooser chooser = new JFileChooser();
			ActionUtils.initCurrentDirectory(parent, context, chooser);
			ActionUtils.addZipExtension(manager, chooser, 0);
			// Cancelling or closing the chooser ends the action with no change.
			if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
				return;
			String path = chooser.getSelectedFile().getAbsolutePath();
			if (checkLoadable(parent, null, manager.getLocation(path)))
				open(parent, path);
		} catch (IOException e) {
			// An IOException from resolving the location is shown in a dialog instead of
			// propagating.
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}

	/**
	 * 空のウィンドウなら置き換え、そうでなければ新しいウィンドウで開きます。
	 */
	static void open(TreeEditorFrame parent, String path) {
		TreeEditorFrame target = parent;
		// Mode 1 replaces the model of the empty parent; mode 2 opens into a fresh frame built
		// from the parent's update service objects.
		int mode = 1;
		if (!parent.isEmpty()) {
			mode = 2;
			target = TreeEditor.createNewFrame(parent.getUpdateServiceLoader(), parent.getUpdateService());
		}
		// The task gets the parent's new-window bounds, and this call waits for it to finish.
		parent.startTaskAndWait(new LoadTask(mode, target, path, parent.getNewBounds()));
		// Only a new frame is brought forward, later on the event queue, after the task has
		// returned.
		if (target != parent)
			SwingUtilities.invokeLater(new FocusRequester(target));
	}
}

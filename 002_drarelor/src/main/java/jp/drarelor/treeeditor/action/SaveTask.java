/*
 * Saves a frame's model to a file in two halves. execute starts this task and waits, and run does
 * the work, recording saved, error, location and modelStatus in fields. execute then reads those
 * fields to either show the error, or update the frame's directory, file name and title and show
 * the result messages.
 */
package jp.drarelor.treeeditor.action;

import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelSaver;
import jp.drarelor.treeeditor.io.ModelTypeManager;

/**
 * フレームのドキュメントを保存するタスクです。execute() は保存が終わるまで戻りません。
 */
public class SaveTask implements Task {

	private TreeEditorFrame parent;
	private String dir;
	private String filename;
	private ModelLocation location;
	private DefaultModelStatus modelStatus;
	private Throwable error;
	private boolean saved;

	public SaveTask(TreeEditorFrame parent, String dir, String filename) {
		if (parent == null || filename == null)
			throw new IllegalArgumentException();
		this.parent = parent;
		this.dir = dir;
		this.filename = filename;
	}

	/**
	 * 保存を実行し、成功したらフレームのファイル名・タイトルを更新します。
	 */
	public void execute() {
		// The flags are reset so an earlier run cannot leak into this result.
		saved = false;
		error = null;
		parent.startTaskAndWait(this);
		if (!saved) {
			// If run ended without saving and without recording an exception, a generic
			// IOException is reported instead.
			ExceptionDialog.showDialogOnEventDispatchThread(error != null ? error : new IOException("保存できませんでした。"));
			return;
		}
		// The frame is updated only after a successful save, using the location resolved in run.
		parent.setCurrentDirectory(dir);
		parent.setCurrentFilename(location, TreeEditorFrame.FILE_OP_SAVE);
		parent.setFrameTitle(location.toString());
		modelStatus.showResultDialog(parent);
	}

	/**
	 * 保存に成功した場合 true を返します。
	 */
	public boolean isSaved() {
		return saved;
	}

	@Override
	public String getName() {
		return "保存しています...";
	}

	@Override
	public void run(TaskStatus status) {
		try {
			TreeEditorContext context = parent.getContext();
			ModelTypeManager manager = context.getModelTypeManager();
			// The location is resolved before the saver, so a failure here also leaves the file
			// unsaved.
			location = manager.getLocation(filename);
			ModelSaver saver = manager.getSaver(filename);
			if (saver == null)
				throw new IOException("保存できない形式です: " + filename);
			modelStatus = new DefaultModelStatus(status);
			TreeEditorModel model = parent.getModel();
			// A failure to rewrite links does not stop the save; it becomes a message in the
			// result dialog.
			try {
				// リンクを保存先を基準に更新する
				model.changePath(context, location.getPath());
			} catch (Exception e) {
				modelStatus.addMessage("リンクを更新できませんでした: " + e);
			}
			saver.save(location, parent.getTreeEditorPanel().getModelContext().getFileManager(), model, modelStatus);
			// saved becomes true only after save returns normally.
			saved = true;
		} catch (Throwable e) {
			// Any throwable, errors included, is kept for execute to display.
			error = e;
		}
	}
}

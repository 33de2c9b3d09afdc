/*
 * Loads a document path into a frame as a task. It resolves the location and reuses any frame
 * already showing it; otherwise it loads the model and attaches it to the target on the event
 * dispatch thread. isOpened reports success afterwards. A failure disposes the per-document
 * context and shows an error, and in mode 2 any run that does not open the document ends by
 * closing the unused new frame.
 */
package jp.drarelor.treeeditor.action;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;
import jp.drarelor.treeeditor.io.ModelLoader;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;

/**
 * ドキュメントを読み込むタスクです。
 * mode 1: target フレームのモデルを置き換える,
 * mode 2: target (TreeEditor.createNewFrame で作った未開始のフレーム) で開く。失敗したら閉じる,
 * mode 3: 起動時に target (未開始のフレーム) で開く。失敗時に閉じるのは呼び出し側。
 */
public class LoadTask implements Task {

	private int mode;
	private TreeEditorFrame target;
	private String path;
	private Rectangle bounds;
	/**
	 * Set only after the model has been attached on the event thread.
	 */
	private boolean opened;

	public LoadTask(int mode, TreeEditorFrame target, String path, Rectangle bounds) {
		// Modes outside 1..3, a null target or a null path are rejected; bounds is not checked.
		if (mode < 1 || mode > 3 || target == null || path == null)
			throw new IllegalArgumentException();
		this.mode = mode;
		this.target = target;
		this.path = path;
		this.bounds = bounds;
		this.opened = false;
	}

	/**
	 * 読み込んでフレームに表示できた場合 true を返します。
	 */
	public boolean isOpened() {
		return opened;
	}

	@Override
	public String getName() {
		return "ファイルを開いています...";
	}

	@Override
	public void run(TaskStatus status) {
		TreeEditorContext context = target.getContext();
		ModelTypeManager manager = context.getModelTypeManager();
		TreeEditorModelContext modelContext = null;
		try {
			final ModelLocation location = manager.getLocation(path);

			// 既に開いているなら、そのウィンドウを前面に出す
			final TreeEditorFrame openedFrame = TreeEditor.getOpenedFrame(target, location);
			// If another frame already shows this location, that frame is focused and nothing is
			// loaded; in mode 2 the new frame is then closed below.
			if (openedFrame != null) {
				EventQueue.invokeLater(new FocusRequester(openedFrame));
			} else {
				ModelLoader loader = manager.getLoader(path);
				// A path with no loader becomes an IOException and goes through the common error
				// handling.
				if (loader == null)
					throw new IOException("開くことのできない形式です: " + path);
				// The model context is created before loading so its FileManager backs both the
				// loader and the DataStore; it is disposed on any later failure.
				modelContext = context.createModelContext(location);
				DefaultModelStatus modelStatus = new DefaultModelStatus(status);
				final TreeEditorModel model = loader.load(location, modelContext.getFileManager(),
						new DefaultDataStore(modelContext.getFileManager()), modelStatus);
				// A final copy is needed because modelContext is reassigned and so cannot be
				// captured by the anonymous Runnable.
				final TreeEditorModelContext mc = modelContext;
				// invokeAndWait blocks this task until the frame is updated on the event thread;
				// an exception thrown there comes back wrapped and reaches the catch below.
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						// Mode 1 swaps the model into the existing frame; modes 2 and 3 start the
						// not-yet-started frame with it.
						if (mode == 1) {
							TreeNodeUtil.initModel(target, location, location.toString(), model, mc);
						} else {
							try {
								target.start(location, model, mc, new DefaultFrameInitializer(), bounds);
							} catch (InterruptedException e) {
								// InterruptedException is wrapped so it can leave run() and reach
								// the common handler.
								throw new RuntimeException(e);
							}
						}
					}
				});
				// Success returns before the mode-2 close below.
				opened = true;
				modelStatus.showResultDialog(target);
				return;
			}
		} catch (Throwable e) {
			// Only a context created in this run is disposed; it is still null when the failure
			// came before createModelContext.
			if (modelContext != null)
				modelContext.dispose();
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
		// Mode 1 keeps its existing frame and mode 3 leaves closing to the caller; only mode 2
		// closes the target, later on the event queue.
		if (mode == 2) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					target.close(true);
				}
			});
		}
	}
}

/*
 * Bridges desktop open and quit requests to the editor's frames. A file goes to the last frame in
 * the active list. quit closes each frame over a copy of that list, since closing a frame changes
 * it.
 */
package jp.drarelor.treeeditor.action;

import java.io.File;
import java.util.ArrayList;

import jp.drarelor.appletk.ApplicationHandler;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * デスクトップからのファイルを開く要求と終了要求を処理します。
 */
public class DefaultApplicationHandler implements ApplicationHandler {

	@Override
	public void openFile(File file) {
		ArrayList<TreeEditorFrame> frames = TreeEditor.getActiveFrames();
		// With no active frame the request is dropped.
		if (!frames.isEmpty())
			LoadActionListener.open(frames.get(frames.size() - 1), file.getAbsolutePath());
	}

	@Override
	public boolean quit() {
		// 未保存の確認をしながら全ウィンドウを閉じる (最後の一枚で終了する)
		for (TreeEditorFrame frame : new ArrayList<TreeEditorFrame>(TreeEditor.getActiveFrames()))
			frame.close(false);
		// Returns true only if every frame actually closed; if one stays open, quitting is
		// refused.
		return TreeEditor.getActiveFrames().isEmpty();
	}
}

package jp.drarelor.treeeditor.action;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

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
		if (frames.isEmpty())
			return;
		TreeEditorFrame parent = frames.get(frames.size() - 1);
		// 空のウィンドウなら置き換え、そうでなければ新ウィンドウで読込
		TreeEditorFrame target = parent;
		int loadMode = 1;
		if (!parent.isEmpty()) {
			loadMode = 2;
			target = TreeEditor.createNewFrame(parent.getUpdateServiceLoader(), parent.getUpdateService());
		}
		target.startTaskAndWait(new LoadTask(loadMode, target, file.getAbsolutePath(), parent.getNewBounds()));
		if (target != parent)
			SwingUtilities.invokeLater(new FocusRequester(target));
	}

	@Override
	public boolean quit() {
		// 未保存の確認をしながら全ウィンドウを閉じる (最後の一枚で終了する)
		for (TreeEditorFrame frame : new ArrayList<TreeEditorFrame>(TreeEditor.getActiveFrames()))
			frame.close(false);
		return TreeEditor.getActiveFrames().isEmpty();
	}
}

/*
 * Contract for installing a loaded model, with its location, title and context, into a frame being
 * opened.
 */
package jp.drarelor.treeeditor.io;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;

/**
 * 開始するフレームに読み込んだモデルを設定します。
 */
public interface FrameInitializer {

	public void initialize(TreeEditorFrame frame, ModelLocation file, String title, TreeEditorModel model, TreeEditorModelContext modelContext);
}

/*
 * Asks the user whether a document location may be read or written.
 */
package jp.drarelor.treeeditor.io;

import jp.drarelor.treeeditor.TreeEditorFrame;

public interface ModelIO {

	/**
	 * 読み書きしてよいか確認します。
	 * @return 続行してよい場合 true
	 */
	public boolean showConfirmDialog(TreeEditorFrame parent, ModelLocation location);
}

/*
 * Per-document services bundled together; dispose releases them, and LoadTask disposes one when a
 * load fails.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.image.ThumbnailManager;

/**
 * 開いているドキュメントごとのファイル管理とサムネイル管理です。
 */
public interface TreeEditorModelContext {

	public FileManager getFileManager();

	public ThumbnailManager getThumbnailManager();

	public void dispose();
}

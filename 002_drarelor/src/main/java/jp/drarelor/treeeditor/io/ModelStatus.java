/*
 * Adds collected user warnings to task progress reporting.
 */
package jp.drarelor.treeeditor.io;

import jp.drarelor.tarp.desktop.ui.TaskStatus;

/**
 * 読み書きの進捗と、終了後に利用者へ知らせるメッセージ (警告) を受け取ります。
 */
public interface ModelStatus extends TaskStatus {

	public void addMessage(String message);
}

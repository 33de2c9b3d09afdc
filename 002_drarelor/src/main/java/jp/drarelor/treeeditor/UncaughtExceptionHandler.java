/*
 * Every throwable that reaches this handler goes to the exception dialog, which is shown on the
 * event dispatch thread whatever thread failed.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

/**
 * 捕捉されなかった例外をエラーダイアログで知らせます (イベントディスパッチスレッドを含む)。
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		ExceptionDialog.showDialogOnEventDispatchThread(e);
	}
}

/*
 * Shows a throwable's summary and stack trace in a modal error dialog with a scrollable, read-only
 * text area, after always printing the trace to standard error. showDialogOnEventDispatchThread
 * routes the call onto the Swing event thread.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * 例外の内容 (メッセージとスタックトレース) を表示するダイアログです。
 */
public class ExceptionDialog {

	/**
	 * May be null, in which case JOptionPane uses its default frame.
	 */
	private Component owner;
	private Throwable throwable;

	public ExceptionDialog(Throwable throwable) {
		this(null, throwable);
	}

	public ExceptionDialog(Component owner, Throwable throwable) {
		if (throwable == null)
			throw new IllegalArgumentException();
		this.owner = owner;
		this.throwable = throwable;
	}

	/**
	 * ダイアログを表示し, 閉じられるまで待ちます。画面が無い環境では標準エラーに出すだけです。
	 */
	public void show() {
		throwable.printStackTrace();
		// Without a display no dialog can be created, so the printed trace is the only output.
		if (GraphicsEnvironment.isHeadless())
			return;
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		JTextArea area = new JTextArea(trace.toString(), 12, 60);
		area.setEditable(false);
		// ContentTextArea adds node actions to the keymap all JTextAreas share: plain Ctrl+C here
		area.setKeymap(JTextComponent.getKeymap(JTextComponent.DEFAULT_KEYMAP));
		// Moves the caret to the start, so the view opens at the top of the trace.
		area.setCaretPosition(0);
		// JOptionPane shows array elements one after another: the one-line summary above the
		// scrolling trace.
		Object[] message = { throwable.toString(), new JScrollPane(area) };
		JOptionPane.showMessageDialog(owner, message, "エラー", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * イベントディスパッチスレッドでダイアログを表示します。
	 */
	public static void showDialogOnEventDispatchThread(final Throwable throwable) {
		// On the event thread it shows at once and blocks until closed; from other threads it
		// queues the dialog and returns immediately.
		if (SwingUtilities.isEventDispatchThread()) {
			new ExceptionDialog(throwable).show();
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new ExceptionDialog(throwable).show();
			}
		});
	}
}

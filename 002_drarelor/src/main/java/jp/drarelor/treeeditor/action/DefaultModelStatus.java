/*
 * Passes progress calls straight to the wrapped TaskStatus and keeps warning messages until
 * showResultDialog shows them all in one dialog.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.io.ModelStatus;

/**
 * 進捗を TaskStatus に渡し、メッセージを集めて最後にまとめて表示する ModelStatus です。
 */
public class DefaultModelStatus implements ModelStatus {

	private TaskStatus status;
	private List<String> messages = new ArrayList<String>();

	public DefaultModelStatus(TaskStatus status) {
		if (status == null)
			throw new IllegalArgumentException();
		this.status = status;
	}

	@Override
	public void begin(String message, int total, boolean indeterminate) {
		status.begin(message, total, indeterminate);
	}

	@Override
	public void progress() {
		status.progress();
	}

	@Override
	public void end() {
		status.end();
	}

	@Override
	public TaskStatus[] beginSubTask(String message, int count) {
		return status.beginSubTask(message, count);
	}

	/**
	 * Shares the lock with showResultDialog, so a message added during a display is either in that
	 * dialog or kept for the next.
	 */
	@Override
	public synchronized void addMessage(String message) {
		messages.add(message);
	}

	/**
	 * 集めたメッセージがあれば表示します。
	 */
	public synchronized void showResultDialog(final Component parent) {
		if (messages.isEmpty())
			return;
		// The text is built and the list cleared under the lock before the dialog is queued on the
		// event thread; for ["a", "b"] the dialog reads "a\nb". A second call with no new messages
		// returns without a dialog.
		final String text = String.join("\n", messages);
		messages.clear();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(parent, text, "メッセージ", JOptionPane.WARNING_MESSAGE);
			}
		});
	}
}

/*
 * Runs a Task while a modal dialog shows its name and a progress bar, and closes the dialog once
 * the task returns or throws. Called on the event dispatch thread, start runs the task on a new
 * thread and blocks in the modal setVisible. Called on any other thread, it queues the dialog to
 * appear and runs the task on the calling thread. The task reports through a StatusImpl covering
 * the whole bar, which can split itself into equal sub-ranges. Every label and bar change is
 * posted to the event dispatch thread through update.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * タスクをイベントディスパッチスレッドの外で実行し, その進み具合を表示するモーダルダイアログです。
 */
public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Resolution of the bar: a fraction from 0.0 to 1.0 is scaled by this, so 0.25 is shown as
	 * 250.
	 */
	private static final int MAX = 1000;

	private JLabel label = new JLabel(" ");
	private JProgressBar bar = new JProgressBar(0, MAX);

	public ProgressDialog(Dialog owner) {
		super(owner, true);
		init();
	}

	public ProgressDialog(Frame owner) {
		super(owner, true);
		init();
	}

	/**
	 * タスクを実行し, 終わるまで待ちます。
	 */
	public void start(final Task task) {
		if (task == null)
			throw new IllegalArgumentException();
		setTitle(task.getName());
		label.setText(task.getName());
		Runnable work = new Runnable() {
			@Override
			public void run() {
				try {
					// The root status covers the whole bar: base 0, span 1.
					task.run(new StatusImpl(0, 1));
				} catch (Throwable t) {
					// Any failure, errors included, is reported in a dialog instead of being
					// thrown, so the worker thread never ends with an uncaught throwable.
					ExceptionDialog.showDialogOnEventDispatchThread(t);
				} finally {
					// Closing is queued on the event dispatch thread, so it runs after the queued
					// setVisible(true) and after any bar updates already posted.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							setVisible(false);
							dispose();
						}
					});
				}
			}
		};
		// On the event dispatch thread the modal setVisible blocks, so the task must run
		// elsewhere; running it inline there would freeze the dialog.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(work, task.getName()).start();
			// モーダル表示の間もイベントは処理され, 終了の通知で閉じる
			setVisible(true);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setVisible(true);
				}
			});
			// Runs on the caller's thread, so start returns only after the task has finished.
			work.run();
		}
	}

	private void init() {
		// The window's close button does nothing; only the end of the task closes the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(label, BorderLayout.NORTH);
		// Only the width is fixed, at 320 pixels; the bar keeps its own preferred height.
		bar.setPreferredSize(new Dimension(320, bar.getPreferredSize().height));
		panel.add(bar, BorderLayout.CENTER);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * StatusImpl calls this from the task's thread, so the change is posted to the event dispatch
	 * thread; a null message keeps the current label text.
	 */
	private void update(final String message, final double value, final boolean indeterminate) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (message != null)
					label.setText(message);
				bar.setIndeterminate(indeterminate);
				// The cast truncates, so 0.6259 becomes 625.
				bar.setValue((int) (value * MAX));
			}
		});
	}

	/**
	 * バーの範囲 [base, base + span) を受け持つ進み具合です。
	 */
	private class StatusImpl implements TaskStatus {
		private double base;
		private double span;
		/**
		 * Starting at 1 keeps the division in progress valid even if begin was never called.
		 */
		private int total = 1;
		private int count = 0;

		public StatusImpl(double base, double span) {
			this.base = base;
			this.span = span;
		}

		@Override
		public void begin(String message, int total, boolean indeterminate) {
			// A total of 0 or less is treated as 1, so one progress call fills the range.
			this.total = Math.max(total, 1);
			this.count = 0;
			update(message, base, indeterminate);
		}

		@Override
		public void progress() {
			// count stops at total, so extra progress calls never push the bar past base + span.
			// Example: base 0.5, span 0.25, total 4, two calls give 0.5 + 0.25 * 2 / 4 = 0.625,
			// shown as 625.
			if (count < total)
				count++;
			update(null, base + span * count / total, false);
		}

		@Override
		public void end() {
			count = total;
			update(null, base + span, false);
		}

		@Override
		public TaskStatus[] beginSubTask(String message, int count) {
			update(message, base, false);
			TaskStatus[] ret = new TaskStatus[count];
			for (int i = 0; i < count; i++)
				ret[i] = new StatusImpl(base + span * i / count, span / count);
			return ret;
		}
	}
}

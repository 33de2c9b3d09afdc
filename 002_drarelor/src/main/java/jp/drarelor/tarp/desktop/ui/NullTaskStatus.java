/*
 * A TaskStatus that ignores every report, for running a Task with no visible progress.
 */
package jp.drarelor.tarp.desktop.ui;

/**
 * 進み具合をどこにも表示しない {@link TaskStatus} です。
 */
public class NullTaskStatus implements TaskStatus {

	@Override
	public void begin(String message, int total, boolean indeterminate) {
	}

	@Override
	public void progress() {
	}

	@Override
	public void end() {
	}

	@Override
	public TaskStatus[] beginSubTask(String message, int count) {
		// Callers can still drive each sub-task without null checks; a negative count throws
		// NegativeArraySizeException when the array is created.
		TaskStatus[] ret = new TaskStatus[count];
		for (int i = 0; i < count; i++)
			ret[i] = new NullTaskStatus();
		return ret;
	}
}

/*
 * A named unit of work that reports its progress to the TaskStatus it is given.
 */
package jp.drarelor.tarp.desktop.ui;

/**
 * 進み具合を知らせながら実行される処理です。
 */
public interface Task {

	String getName();

	void run(TaskStatus status);
}

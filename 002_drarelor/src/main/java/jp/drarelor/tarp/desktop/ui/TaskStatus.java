package jp.drarelor.tarp.desktop.ui;

/**
 * タスクの進み具合の受け取り口です。
 */
public interface TaskStatus {

	/**
	 * 処理を始めます。
	 * 
	 * @param message 表示する文
	 * @param total {@link #progress()} が呼ばれる回数
	 * @param indeterminate 進み具合が分からない処理ならtrue
	 */
	void begin(String message, int total, boolean indeterminate);

	/**
	 * ひとつ進めます。
	 */
	void progress();

	void end();

	/**
	 * 処理を等分した count 個の下位タスクに分けます。
	 */
	TaskStatus[] beginSubTask(String message, int count);
}

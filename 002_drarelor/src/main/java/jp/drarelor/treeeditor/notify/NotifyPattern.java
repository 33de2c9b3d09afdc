/*
 * Test that NotifyManager applies to each notification to pick the one-time handlers to run.
 */
package jp.drarelor.treeeditor.notify;

/**
 * ハンドラを呼び出す通知を選びます。
 */
public interface NotifyPattern {

	public boolean match(Notify notify);
}

/*
 * Callback that NotifyManager runs once, outside its lock, when its pattern matches.
 */
package jp.drarelor.treeeditor.notify;

/**
 * パターンに合った通知を受け取ります。
 */
public interface NotifyHandler {

	public void run(Notify notify);
}

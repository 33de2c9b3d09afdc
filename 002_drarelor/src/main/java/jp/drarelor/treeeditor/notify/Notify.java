package jp.drarelor.treeeditor.notify;

/**
 * パネルなどから NotifyManager に送られる通知です。
 */
public interface Notify {
}

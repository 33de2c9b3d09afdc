/*
 * Keeps one-time handlers paired with patterns; process removes every matching pair and then runs
 * those handlers.
 */
package jp.drarelor.treeeditor.notify;

import java.util.ArrayList;

/**
 * 通知を待つハンドラを保持し、合った通知が来たら一度だけ呼び出します。
 */
public class NotifyManager {

	private ArrayList<NotifyPattern> patterns = new ArrayList<NotifyPattern>();

	private ArrayList<NotifyHandler> handlers = new ArrayList<NotifyHandler>();

	public synchronized void addOneTimeHandler(NotifyPattern pattern, NotifyHandler handler) {
		if (pattern == null || handler == null)
			throw new IllegalArgumentException();

		patterns.add(pattern);
		handlers.add(handler);
	}

	public void process(Notify notify) {
		if (notify == null)
			throw new IllegalArgumentException();

		// 合ったハンドラを外してから、ロックの外で呼び出す
		ArrayList<NotifyHandler> matched = new ArrayList<NotifyHandler>();
		synchronized (this) {
			// Walking backwards keeps removals from shifting entries not yet visited, and
			// inserting at 0 keeps registration order: matches A, B, C are visited as C, B, A and
			// end up as A, B, C.
			for (int i = patterns.size() - 1; i >= 0; i--) {
				if (patterns.get(i).match(notify)) {
					matched.add(0, handlers.get(i));
					patterns.remove(i);
					handlers.remove(i);
				}
			}
		}
		// Running outside the lock lets handlers register new ones, which this notification does
		// not reach.
		for (NotifyHandler handler : matched)
			handler.run(notify);
	}
}

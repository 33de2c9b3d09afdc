/*
 * Fully reloads every attached JS application: it detaches each one with DetachMode.FULL, clears
 * the panel's JS cache, and then attaches the same apps again.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.js.JSApp;

/**
 * [編集]-[フル リロード] のアクションリスナです。
 */
public class FullReloadActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent event) {

		ArrayList<JSApp> apps = new ArrayList<>();
		for (JSApp app : parent.getApplications()) {
			apps.add(app);
		}
		// Apps are detached from last to first, which is the reverse of the reattach order below.
		for (int i = apps.size() - 1; i >= 0; i--) {
			apps.get(i).detach(parent, JSApp.DetachMode.FULL);
		}
		parent.getTreeEditorPanel().clearCacheOfJS();
		for (JSApp app : apps) {
			app.attach(parent);
		}
	}
}

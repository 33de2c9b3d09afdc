/*
 * Reloads the attached JS applications by detaching them with DetachMode.AS_NEEDED, clearing the
 * panel's JS cache, and attaching the same apps again.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.js.JSApp;

/**
 * JS リロードのアクションリスナです。
 */
public class JSReloadActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent event) {

		// The apps are copied first so that the same instances can be reattached afterwards.
		ArrayList<JSApp> apps = new ArrayList<>();
		for (JSApp app : parent.getApplications()) {
			apps.add(app);
		}
		for (int i = apps.size() - 1; i >= 0; i--) {
			apps.get(i).detach(parent, JSApp.DetachMode.AS_NEEDED);
		}
		parent.getTreeEditorPanel().clearCacheOfJS();
		for (JSApp app : apps) {
			app.attach(parent);
		}
	}
}

/*
 * Builds the update service from the main update site. On the first check, it compares each
 * installed package's version with the version the site lists for its id, and shows any newer ones
 * in a dialog. findUpdates and compareVersions work on plain Properties, with no window needed.
 */
package jp.drarelor.treeeditor.updater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.UpdateServiceLoader;
import jp.drarelor.treeeditor.UpdaterProperties;
import jp.drarelor.treeeditor.js.AppJSStartup;
import jp.drarelor.updater.PackageConfig;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;

/**
 * 更新サイトの一覧と導入済みパッケージの版を比べる更新サービスのローダです。
 */
public class UpdateServiceLoaderImpl implements UpdateServiceLoader {

	@Override
	public UpdateService getUpdateService(UpdaterProperties props, File appDir, File updateDir) {
		return new UpdateService(UpdateServiceConfig.getInstance().getMainUpdateSiteURL());
	}

	@Override
	public void startFirstCheck(TreeEditorFrame frame) {
		try {
			List<String> updates = findUpdates(frame.getUpdateService().getSitePackages(),
					PackageConfig.getInstance().getPackageProperties());
			if (!updates.isEmpty())
				JOptionPane.showMessageDialog(frame, "新しい版があります:\n" + String.join("\n", updates),
						"更新の確認", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}

	/** 更新サイトに新しい版がある導入済みパッケージを "id 版" の形で返します。 */
	public static List<String> findUpdates(Properties site, List<Properties> installed) {
		List<String> updates = new ArrayList<String>();
		for (Properties pkg : installed) {
			String id = pkg.getProperty(AppJSStartup.KEY_ID);
			// A package with no id, or an id the site does not list, is skipped.
			String newer = id == null ? null : site.getProperty(id);
			// An installed package with no version counts as "0", so any site version above 0 is
			// reported.
			if (newer != null && compareVersions(newer, pkg.getProperty(AppJSStartup.KEY_VERSION, "0")) > 0)
				updates.add(id + " " + newer);
		}
		return updates;
	}

	/** "1.10" > "1.9": 数字の区切りは数として、それ以外は文字列として比べます。 */
	static int compareVersions(String a, String b) {
		String[] as = a.trim().split("\\.");
		String[] bs = b.trim().split("\\.");
		// Missing parts count as 0. So "1.2" and "1.2.0" compare equal, and "1.2" against "1.2.1"
		// gives -1 at the third part.
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			String x = i < as.length ? as[i] : "0";
			String y = i < bs.length ? bs[i] : "0";
			// Parts that are all digits compare as numbers, so "10" beats "9". If either part has
			// a non-digit, as in "1a" against "1", string order decides.
			int c = x.matches("\\d+") && y.matches("\\d+")
					? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (c != 0)
				return c;
		}
		return 0;
	}
}

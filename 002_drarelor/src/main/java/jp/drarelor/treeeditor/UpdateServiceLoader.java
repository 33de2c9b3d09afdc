/*
 * Contract for building the update service from settings and the application and update folders,
 * and for starting the first update check for a frame.
 */
package jp.drarelor.treeeditor;

import java.io.File;

import jp.drarelor.updater.UpdateService;

/**
 * 更新サービスを用意し、起動時の更新確認を行います。
 */
public interface UpdateServiceLoader {

	UpdateService getUpdateService(UpdaterProperties props, File appDir, File updateDir);

	void startFirstCheck(TreeEditorFrame frame);
}

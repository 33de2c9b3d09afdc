/*
 * Loads key/value settings from a file once at construction and exposes the main update site key.
 * A missing path or a directory leaves the settings empty, so getMainUpdateSite returns null.
 */
package jp.drarelor.treeeditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 更新設定ファイル (updater.properties) です。ファイルが無ければ何も設定されていません。
 */
public class UpdaterProperties {

	public static final String MAIN_UPDATE_SITE = "main.update.site";

	private Properties props = new Properties();

	public UpdaterProperties(File file) throws IOException {
		if (file == null)
			throw new IllegalArgumentException();
		if (!file.isFile())
			return;
		InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		} finally {
			// The stream is closed even when load fails; the failure still propagates as
			// IOException.
			in.close();
		}
	}

	public String getMainUpdateSite() {
		return props.getProperty(MAIN_UPDATE_SITE);
	}
}

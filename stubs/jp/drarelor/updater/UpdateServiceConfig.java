// Stand-in for the updater product's configuration singleton (jp.drarelor.updater, not served by any registry).
package jp.drarelor.updater;

import java.net.URL;

public class UpdateServiceConfig {

	private static final UpdateServiceConfig instance = new UpdateServiceConfig();

	private String mainPackageId;
	private URL mainUpdateSiteURL;

	public static UpdateServiceConfig getInstance() {
		return instance;
	}

	public void setMainPackageId(String mainPackageId) {
		this.mainPackageId = mainPackageId;
	}

	public void setMainUpdateSiteURL(URL mainUpdateSiteURL) {
		this.mainUpdateSiteURL = mainUpdateSiteURL;
	}

	public URL getMainUpdateSiteURL() {
		return mainUpdateSiteURL;
	}
}

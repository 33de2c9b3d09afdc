// Stand-in for the updater product's update service (jp.drarelor.updater, not served by any registry).
// It reads the update-site file, a properties file "package.id=version", from a local file: URL only.
package jp.drarelor.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;

public class UpdateService {

	private URL siteURL;

	public UpdateService(URL siteURL) {
		if (siteURL == null)
			throw new IllegalArgumentException();
		this.siteURL = siteURL;
	}

	/** Package versions the update site lists; empty when the site is not a local file. */
	public Properties getSitePackages() throws IOException {
		Properties site = new Properties();
		if (!"file".equals(siteURL.getProtocol()))
			return site;
		InputStream in = siteURL.openStream();
		try {
			site.load(in);
		} finally {
			in.close();
		}
		return site;
	}

	/** Counts the package just put in place in dir (a folder holding package.properties) as installed. */
	public void addInstalledPackage(File dir) throws IOException {
		Properties props = PackageConfig.readPackageProperties(dir);
		if (props != null)
			PackageConfig.getInstance().addPackageProperties(Collections.singletonList(props));
	}
}

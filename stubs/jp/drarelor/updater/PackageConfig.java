// Stand-in for the updater product's list of installed packages (jp.drarelor.updater, not served by any registry).
// A package is a folder apps/NAME holding package.properties (package.id, package.version).
package jp.drarelor.updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PackageConfig {

	public static final String PACKAGE_PROPERTIES = "package.properties";

	private static final PackageConfig instance = new PackageConfig();

	private List<Properties> packages = new ArrayList<Properties>();

	public static PackageConfig getInstance() {
		return instance;
	}

	public static List<Properties> findPackagePropertiesFromFiles(File dir) throws IOException {
		List<Properties> list = new ArrayList<Properties>();
		File[] children = dir.listFiles();
		if (children == null)
			return list;
		for (File child : children) {
			Properties props = readPackageProperties(child);
			if (props != null)
				list.add(props);
		}
		return list;
	}

	/** The package.properties of a package folder, or null if it has none. */
	static Properties readPackageProperties(File dir) throws IOException {
		File file = new File(dir, PACKAGE_PROPERTIES);
		if (!file.isFile())
			return null;
		Properties props = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}

	public synchronized void addPackageProperties(List<Properties> props) {
		packages.addAll(props);
	}

	public synchronized List<Properties> getPackageProperties() {
		return new ArrayList<Properties>(packages);
	}
}

// Stand-in for the updater product's directory settings (jp.drarelor.updater, not served by any registry).
package jp.drarelor.updater;

public class DirectoryConfiguration {

	private static final DirectoryConfiguration instance = new DirectoryConfiguration();

	private String pluginsPath;

	public static DirectoryConfiguration getInstance() {
		return instance;
	}

	public void setPluginsPath(String pluginsPath) {
		this.pluginsPath = pluginsPath;
	}
}

/*
 * Round-trips a bean through ConfigFile. The first load expects the bean's defaults, saving
 * notifies a listener with the file itself, and a new ConfigFile for the same name reads back the
 * saved values. user.home points at a temporary folder during the test and is restored afterwards.
 */
package jp.drarelor.tarp.desktop.config;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

public class ConfigFileTest extends TestCase {

	public static class Bean {
		private String name = "default";
		private int size = 1;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	private ConfigFile<?> saved;

	public void testRoundTrip() throws Exception {
		String home = System.getProperty("user.home");
		File dir = Files.createTempDirectory("config").toFile();
		System.setProperty("user.home", dir.getPath());
		try {
			ConfigFile<Bean> file = new ConfigFile<Bean>(ConfigFile.USER_HOME, "test.config.xml", Bean.class);
			// Expects the bean's own default before anything is saved.
			assertEquals("default", file.load().getName());
			file.addConfigFileListener(new ConfigFileListener() {
				public void configFileSaved(ConfigFile<?> configFile) {
					saved = configFile;
				}
			});
			Bean bean = new Bean();
			bean.setName("changed");
			bean.setSize(7);
			file.save(bean);
			assertSame(file, saved);

			// A fresh instance, so the values must come from the saved file, not from memory.
			Bean loaded = new ConfigFile<Bean>(ConfigFile.USER_HOME, "test.config.xml", Bean.class).load();
			assertEquals("changed", loaded.getName());
			assertEquals(7, loaded.getSize());
		} finally {
			System.setProperty("user.home", home);
			new File(dir, "test.config.xml").delete();
			dir.delete();
		}
	}
}

// Stand-in for the updater product's file helpers (jp.drarelor.updater.util, not served by any registry).
package jp.drarelor.updater.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/** Files below dir (searched recursively) whose name ends with suffix; empty if dir is absent. */
	public static List<File> findFiles(File dir, final String suffix) {
		return findFiles(dir, new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(suffix);
			}
		});
	}

	/** Files below dir (searched recursively) the filter accepts; empty if dir is absent. */
	public static List<File> findFiles(File dir, FileFilter filter) {
		List<File> list = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children == null)
			return list;
		for (File child : children) {
			if (child.isDirectory())
				list.addAll(findFiles(child, filter));
			else if (filter.accept(child))
				list.add(child);
		}
		return list;
	}
}

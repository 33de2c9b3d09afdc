package jp.drarelor.treeeditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.js.AppJSStartup;
import jp.drarelor.treeeditor.js.JSStartup;
import jp.drarelor.updater.UpdateService;

/**
 * The apps in the apps folder: each is a folder holding package.properties and its script.
 * An app zip put there is unpacked into a folder of the zip's name (and removed).
 */
public class ApplicationManager {
	private UpdateService updateService;
	private File appDir;

	/**
	 * @param updateService the updater, told of the packages unpacked here.
	 * @param appDir the apps folder.
	 */
	public ApplicationManager(UpdateService updateService, File appDir) {
		if (updateService == null || appDir == null)
			throw new IllegalArgumentException();
		this.updateService = updateService;
		this.appDir = appDir;
	}

	/** @return the task that unpacks the app zips, or <code>null</code> if there is none. */
	public Task getExpandZipFilesTask() {
		// The suffix test is case-sensitive. listFiles gives null if appDir is not a readable
		// directory.
		final File[] zips = appDir.listFiles((dir, name) -> name.endsWith(".zip"));
		if (zips == null || zips.length == 0)
			return null;
		return new Task() {
			@Override
			public String getName() {
				return "アプリを展開しています";
			}

			@Override
			public void run(TaskStatus status) {
				// The total is the zip count. Progress advances even for a failed zip, so the bar
				// always reaches its end.
				status.begin(getName(), zips.length, false);
				for (File zip : zips) {
					try {
						// This strips the four characters ".zip", so "foo.zip" unpacks into "foo".
						File dir = new File(appDir, zip.getName().substring(0, zip.getName().length() - 4));
						expand(zip, dir);
						// The zip is deleted only after a full unpack. A failed one stays and is
						// picked up on the next call.
						zip.delete();
						updateService.addInstalledPackage(dir);
					} catch (IOException e) {
						ExceptionDialog.showDialogOnEventDispatchThread(e);
					}
					status.progress();
				}
				status.end();
			}
		};
	}

	/** @return one startup per app folder, in folder-name order. */
	public JSStartup[] prepareApps(TreeEditorFrame frame) {
		if (frame == null)
			throw new IllegalArgumentException();
		// Only folders holding a package.properties file count as apps.
		File[] dirs = appDir.listFiles(f -> new File(f, AppJSStartup.PROPERTIES).isFile());
		if (dirs == null)
			return new JSStartup[0];
		// Sorting by path gives a stable start order.
		Arrays.sort(dirs);
		ArrayList<JSStartup> startups = new ArrayList<JSStartup>();
		for (File dir : dirs) {
			// A folder whose properties cannot be read is reported and skipped. The other apps
			// still start.
			try {
				startups.add(new AppJSStartup(dir));
			} catch (IOException e) {
				ExceptionDialog.showDialogOnEventDispatchThread(e);
			}
		}
		return startups.toArray(new JSStartup[startups.size()]);
	}

	static void expand(File zip, File dir) throws IOException {
		try (ZipFile zf = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File f = new File(dir, entry.getName());
				// An entry such as "../x" resolves outside dir and stops the unpack with an
				// IOException. Entries written before it stay on disk.
				if (!f.toPath().normalize().startsWith(dir.toPath().normalize()))
					throw new IOException("アプリの外を指すエントリです: " + entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Entries can come without their directory entries, so the parents are made here.
				f.getParentFile().mkdirs();
				try (InputStream in = zf.getInputStream(entry); OutputStream out = new FileOutputStream(f)) {
					in.transferTo(out);
				}
			}
		}
	}
}

/*
 * Tests UpdateServiceLoaderImpl.findUpdates. It compares the versions an update-site file lists
 * against installed package properties and returns an "id version" string for each newer one.
 * site() writes the given text to a temporary properties file and wraps its file: URL in an
 * UpdateService. check() pairs that site with one installed package, jp.example.hello at version
 * 0.9.
 */
package jp.drarelor.treeeditor.updater;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.ApplicationManager;
import jp.drarelor.updater.PackageConfig;
import jp.drarelor.updater.UpdateService;

import org.junit.Test;

public class UpdateServiceLoaderImplTest {

	private static UpdateService site(String site) throws Exception {
		File file = File.createTempFile("update-site", ".properties");
		file.deleteOnExit();
		// ISO-8859-1 is the encoding Properties.load uses when it reads from a stream.
		Files.write(file.toPath(), site.getBytes("ISO-8859-1"));
		return new UpdateService(file.toURI().toURL());
	}

	private static List<String> check(String site) throws Exception {
		Properties installed = new Properties();
		installed.setProperty("package.id", "jp.example.hello");
		installed.setProperty("package.version", "0.9");
		return UpdateServiceLoaderImpl.findUpdates(site(site).getSitePackages(), Collections.singletonList(installed));
	}

	@Test
	public void newerVersionIsReported() throws Exception {
		// 0.10 counts as newer than 0.9, so versions are not compared as plain text. "other" is
		// not installed, so it is left out.
		assertEquals(Arrays.asList("jp.example.hello 0.10"), check("jp.example.hello=0.10\nother=9\n"));
	}

	@Test
	public void sameOrOlderVersionIsSilent() throws Exception {
		assertEquals(0, check("jp.example.hello=0.9\n").size());
		// 0.8.5 is older than 0.9 even though it has more parts.
		assertEquals(0, check("jp.example.hello=0.8.5\n").size());
	}

	@Test
	public void appUnpackedAtStartIsChecked() throws Exception {
		File apps = Files.createTempDirectory("apps").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(apps, "zip2.zip")))) {
			zip.putNextEntry(new ZipEntry("package.properties"));
			zip.write("package.id=verify.zip2\npackage.version=1.0\n".getBytes("ISO-8859-1"));
		}
		UpdateService service = site("verify.zip2=2.0\n");
		// After the task unpacks zip2.zip, its package must appear in the shared PackageConfig
		// list for the 2.0 update to be found.
		new ApplicationManager(service, apps).getExpandZipFilesTask().run(new NullTaskStatus());
		assertEquals(Arrays.asList("verify.zip2 2.0"), UpdateServiceLoaderImpl.findUpdates(service.getSitePackages(),
				PackageConfig.getInstance().getPackageProperties()));
	}
}

/*
 * Builds a zip holding a properties entry and an entry named "../outside.txt", then expects
 * ApplicationManager.expand to throw IOException rather than write outside its target folder.
 */
package jp.drarelor.treeeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ApplicationManagerTest {

	@Test
	public void zipEntryOutsideTheAppFolderIsRefused() throws Exception {
		File apps = Files.createTempDirectory("apps").toFile();
		File zip = new File(apps, "up.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("package.properties"));
			out.putNextEntry(new ZipEntry("../outside.txt"));
			out.write("x".getBytes("ISO-8859-1"));
		}
		try {
			ApplicationManager.expand(zip, new File(apps, "up"));
			fail();
		} catch (IOException e) {
			// expected
		}
		// From the "up" target, "../outside.txt" resolves to this path in the temp folder, so its
		// absence shows nothing escaped.
		assertFalse(new File(apps, "outside.txt").exists());
	}
}

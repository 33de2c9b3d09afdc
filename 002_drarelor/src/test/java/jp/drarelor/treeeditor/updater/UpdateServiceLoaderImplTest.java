package jp.drarelor.treeeditor.updater;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jp.drarelor.updater.UpdateService;

import org.junit.Test;

public class UpdateServiceLoaderImplTest {

	private static List<String> check(String site) throws Exception {
		File file = File.createTempFile("update-site", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), site.getBytes("ISO-8859-1"));
		Properties installed = new Properties();
		installed.setProperty("package.id", "jp.example.hello");
		installed.setProperty("package.version", "0.9");
		return UpdateServiceLoaderImpl.findUpdates(new UpdateService(file.toURI().toURL()).getSitePackages(),
				Collections.singletonList(installed));
	}

	@Test
	public void newerVersionIsReported() throws Exception {
		assertEquals(Arrays.asList("jp.example.hello 0.10"), check("jp.example.hello=0.10\nother=9\n"));
	}

	@Test
	public void sameOrOlderVersionIsSilent() throws Exception {
		assertEquals(0, check("jp.example.hello=0.9\n").size());
		assertEquals(0, check("jp.example.hello=0.8.5\n").size());
	}
}

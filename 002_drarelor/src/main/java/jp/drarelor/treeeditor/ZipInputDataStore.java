/*
 * Reads a whole zip stream once at construction into a map from entry name to bytes, then answers
 * exists and load from that map. save and remove are refused, thumbnails are delegated to the
 * FileManager, and dispose drops the buffered bytes.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * zip (.zte) の各エントリを読み込んで保持する、読み込み専用の DataStore です。
 * 同じエントリを何度でも読めるように、エントリはメモリに保持します。
 */
public class ZipInputDataStore implements DataStore {

	private FileManager fileManager;
	private HashMap<String, byte[]> entries = new HashMap<String, byte[]>();

	public ZipInputDataStore(FileManager fileManager, InputStream in) throws IOException {
		if (in == null)
			throw new IllegalArgumentException();
		this.fileManager = fileManager;
		ZipInputStream zin = new ZipInputStream(in);
		// Directory entries are skipped; if two entries share a name, the later one replaces the
		// earlier.
		for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
			if (entry.isDirectory())
				continue;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the current entry, which ends the copy; the 8192-byte
			// buffer is reused for every chunk.
			for (int n; (n = zin.read(buf)) > 0;)
				bout.write(buf, 0, n);
			entries.put(entry.getName(), bout.toByteArray());
		}
		// A stream with no file entries, including input that is not a zip at all, is rejected.
		if (entries.isEmpty())
			throw new ZipException("ドキュメント (zip) ではありません。");
	}

	public boolean exists(String name) {
		return entries.containsKey(name);
	}

	@Override
	public InputStream load(String name) throws IOException {
		byte[] data = entries.get(name);
		if (data == null)
			throw new FileNotFoundException(name + " がありません。");
		// Each call wraps the stored bytes in a fresh stream, so an entry can be read any number
		// of times.
		return new ByteArrayInputStream(data);
	}

	@Override
	public String save(String defaultName, InputStream in) throws IOException {
		// The store is read-only: save and remove always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
		return fileManager.createThumbnail(filename, in, size);
	}

	@Override
	public void dispose() {
		// After dispose, exists is false for every name and load throws FileNotFoundException.
		entries.clear();
	}
}

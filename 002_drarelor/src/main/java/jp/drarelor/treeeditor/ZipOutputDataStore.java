/*
 * Writes each saved stream as a new entry of a zip archive built on the given output stream, and
 * hands thumbnail creation to the owner store. Loading and removing are unsupported, and dispose
 * must run after the last save to finish the archive.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipOutputDataStore implements DataStore {

	private DataStore ownerStore;

	private ZipOutputStream out;

	public ZipOutputDataStore(DataStore ownerStore, OutputStream out) throws IOException {
		if (ownerStore == null || out == null) {
			throw new IllegalArgumentException();
		}
		this.ownerStore = ownerStore;
		this.out = new ZipOutputStream(out);
	}

	public InputStream createThumbnail(String filename, InputStream in,
			Dimension size) throws IOException {
		if (filename == null || in == null || size == null) {
			throw new IllegalArgumentException();
		}

		return ownerStore.createThumbnail(filename, in, size);
	}

	/**
	 * Closing the zip stream also closes the caller's underlying stream.
	 */
	public void dispose() {
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public InputStream load(String filename) throws IOException {
		throw new UnsupportedOperationException();
	}

	public void remove(String filename) {
		throw new UnsupportedOperationException();
	}

	public String save(String defaultName, InputStream in) throws IOException {
		// The name is used unchanged, so saving the same name twice makes putNextEntry throw.
		ZipEntry zipEntry = new ZipEntry(defaultName);

		out.putNextEntry(zipEntry);
		BufferedInputStream bufIn = new BufferedInputStream(in);
		BufferedOutputStream bufOut = new BufferedOutputStream(out);

		for (int ch = -1; (ch = bufIn.read()) >= 0;) {
			bufOut.write(ch);
		}

		// Flushing before closeEntry keeps buffered bytes in this entry; bufOut stays open because
		// closing it would close the archive.
		bufOut.flush();
		out.closeEntry();

		return defaultName;
	}

}

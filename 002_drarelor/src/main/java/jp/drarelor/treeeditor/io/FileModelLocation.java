/*
 * Locates a document by a local file kept in absolute form, so a relative name and its absolute
 * form give equal locations with equal hashes. The description is the file name, and getPath wraps
 * the file as a FilePath.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;

/**
 * ローカルファイルの ModelLocation です。
 */
public class FileModelLocation implements ModelLocation {

	private File file;

	public FileModelLocation(File file) {
		if (file == null)
			throw new IllegalArgumentException();
		this.file = file.getAbsoluteFile();
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getParentPath() {
		return file.getParent();
	}

	@Override
	public String getDescription() {
		return file.getName();
	}

	@Override
	public ModelPath getPath() {
		return new FilePath(file);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FileModelLocation && file.equals(((FileModelLocation)obj).file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}

/*
 * Stores each saved stream in a temporary file from FileManager and hands out that file's name as
 * the key. save cleans the suggested name, copies the data, and registers the file only after the
 * copy succeeds. remove and dispose give the files back to FileManager. The methods that touch the
 * map are synchronized.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * データを FileManager の一時ファイルに保持する DataStore です。
 * 名前は一時ファイル名で、一時ディレクトリ内で一意です (zip のエントリ名にも使われます)。
 */
public class DefaultDataStore implements DataStore {

	private FileManager fileManager;
	/**
	 * Keyed by temporary file name, the same string that save returns.
	 */
	private HashMap<String, File> files = new HashMap<String, File>();

	public DefaultDataStore(FileManager fileManager) {
		if (fileManager == null)
			throw new IllegalArgumentException();
		this.fileManager = fileManager;
	}

	@Override
	public synchronized InputStream load(String name) throws IOException {
		File file = files.get(name);
		if (file == null)
			throw new FileNotFoundException(name);
		return new BufferedInputStream(new FileInputStream(file));
	}

	@Override
	public synchronized String save(String defaultName, InputStream in) throws IOException {
		if (defaultName == null || in == null)
			throw new IllegalArgumentException();
		// Any directory part of the suggested name is dropped.
		String name = new File(defaultName).getName();
		String suffix = "";
		// pos > 0 keeps a name that starts with a dot, such as ".cfg", whole, with no suffix.
		int pos = name.lastIndexOf('.');
		if (pos > 0) {
			suffix = name.substring(pos);
			name = name.substring(0, pos);
		}
		// Path separators, wildcard and quote characters, and whitespace become underscores:
		// "report v2.txt" gives "report_v2" with suffix ".txt".
		name = name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
		// 空の名前と、zip 内の root.xml・style.xml と重なる名前は避ける
		if (name.length() == 0 || (name + suffix).equalsIgnoreCase(TreeNodeDataManager.ROOT_XML)
				|| (name + suffix).equalsIgnoreCase(TreeNodeDataManager.STYLE_XML))
			name = "data_" + name;
		// FileManager chooses the final name; the cleaned name is only the prefix it is given.
		File file = fileManager.createTempFile(name, suffix);
		OutputStream out = new FileOutputStream(file);
		try {
			TreeNodeDataManager.copy(in, out);
		} catch (IOException e) {
			fileManager.releaseTempFile(file);
			throw e;
		} finally {
			TreeNodeDataManager.close(out);
		}
		// Registered only after a complete copy, so load never sees partial data.
		files.put(file.getName(), file);
		return file.getName();
	}

	@Override
	public synchronized void remove(String name) {
		File file = files.remove(name);
		if (file != null)
			fileManager.releaseTempFile(file);
	}

	@Override
	public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
		return fileManager.createThumbnail(filename, in, size);
	}

	@Override
	public synchronized void dispose() {
		for (File file : files.values())
			fileManager.releaseTempFile(file);
		files.clear();
	}
}

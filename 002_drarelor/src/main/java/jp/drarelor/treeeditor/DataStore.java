/*
 * Named storage for binary content such as images and attachments: save returns the name to use
 * for later load and remove, and dispose releases the store.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

/**
 * RichContent のデータ (画像・添付ファイルなど) を名前で保持するストアです。
 */
public interface DataStore {

	/**
	 * Loads the data stored under a name returned by save.
	 */
	public InputStream load(String name) throws IOException;

	/**
	 * データを保存し、保存した名前を返します。
	 */
	public String save(String defaultName, InputStream in) throws IOException;

	public void remove(String name);

	/**
	 * Produces a thumbnail stream from an input stream, given the file name and a target size.
	 */
	public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException;

	public void dispose();
}

/*
 * Recognises, describes and extension-normalises paths of one local file format.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;

public interface LocalFileFilter {

	public boolean accept(File file);

	public String getDescription();

	/**
	 * この形式の名前でなければ拡張子を付けたパスを返します。
	 */
	public String normalize(String path);
}

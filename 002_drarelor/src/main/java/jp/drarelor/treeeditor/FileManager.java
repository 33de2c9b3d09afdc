/*
 * Creates and releases temporary files, either for a node or by prefix and suffix, and produces
 * thumbnail streams. Files obtained here are returned through releaseTempFile.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一時ファイルとサムネイルを管理します。
 */
public interface FileManager {

	public InputStream createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException;

	public File createTempFile(TreeNode node) throws IOException;

	public File createTempFile(String prefix, String suffix) throws IOException;

	public File createTempFile() throws IOException;

	public void releaseTempFile(File file);
}

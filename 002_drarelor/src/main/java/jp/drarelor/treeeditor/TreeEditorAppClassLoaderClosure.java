/*
 * A FileFilter that accepts a file only when its name equals the given name exactly, case
 * included; both constructor arguments must be non-null or IllegalArgumentException is thrown.
 */
package jp.drarelor.treeeditor;

import java.io.File;
import java.io.FileFilter;

/**
 * lib 以下からクラスローダのネイティブライブラリ (ファイル名一致) を探すフィルタです。
 */
public class TreeEditorAppClassLoaderClosure implements FileFilter {

	private String libFileName;

	public TreeEditorAppClassLoaderClosure(ClassLoader loader, String libFileName) {
		if (loader == null || libFileName == null)
			throw new IllegalArgumentException();
		this.libFileName = libFileName;
	}

	@Override
	public boolean accept(File file) {
		return file.getName().equals(libFileName);
	}
}

/*
 * Stands for a document with no saved location: both path conversions fail with an IOException, so
 * callers must handle unsaved documents.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

/**
 * まだ保存されていないドキュメントのパスです。相対パスは扱えません。
 */
public class NullPath implements ModelPath {

	@Override
	public String getRelativePath(String absoluteUrl) throws IOException {
		throw new IOException("ドキュメントが保存されていないため、相対パスにできません。");
	}

	@Override
	public String getAbsolutePath(String relativePath) throws IOException {
		throw new IOException("ドキュメントが保存されていないため、相対パスを解決できません。");
	}
}

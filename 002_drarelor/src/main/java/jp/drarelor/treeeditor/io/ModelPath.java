package jp.drarelor.treeeditor.io;

import java.io.IOException;

/**
 * リンクを相対・絶対に変換する基準となる、ドキュメントのパスです。
 */
public interface ModelPath {

	/**
	 * 絶対 URL をドキュメントからの相対パスにします。
	 */
	public String getRelativePath(String absoluteUrl) throws IOException;

	/**
	 * ドキュメントからの相対パスを絶対 URL にします。
	 */
	public String getAbsolutePath(String relativePath) throws IOException;
}

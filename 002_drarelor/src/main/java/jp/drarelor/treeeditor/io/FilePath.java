/*
 * Converts link URLs to and from paths relative to the directory that holds a document file, using
 * the file's absolute form.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;

/**
 * ローカルファイルに保存されたドキュメントのパスです。
 */
public class FilePath implements ModelPath {

	public static ModelPath getPath(String filePath) {
		return new FilePath(new File(filePath));
	}

	private File file;

	public FilePath(File file) {
		if (file == null)
			throw new IllegalArgumentException();
		this.file = file.getAbsoluteFile();
	}

	@Override
	public String getRelativePath(String absoluteUrl) throws IOException {
		try {
			Path target = new File(new URI(absoluteUrl)).toPath();
			// Relativizing from the document's directory turns /d/doc.zte and file:/d/img/a.png
			// into img/a.png. A non-file URL, or a target on another root, raises
			// IllegalArgumentException, which is reported as an IOException.
			Path rel = file.getParentFile().toPath().relativize(target);
			StringBuilder sb = new StringBuilder();
			for (Path p : rel) {
				if (sb.length() > 0)
					sb.append('/');
				sb.append(p.toString());
			}
			// Joining with '/' avoids platform separators, and building a URI from the path alone
			// percent-encodes characters such as spaces in the raw path.
			return new URI(null, null, sb.toString(), null).getRawPath();
		} catch (URISyntaxException | IllegalArgumentException e) {
			throw new IOException("相対パスにできません: " + absoluteUrl, e);
		}
	}

	@Override
	public String getAbsolutePath(String relativePath) throws IOException {
		try {
			// ドキュメントファイル自身を基準に解決すると、同じディレクトリからの相対になる
			return file.toURI().resolve(new URI(relativePath)).toString();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}

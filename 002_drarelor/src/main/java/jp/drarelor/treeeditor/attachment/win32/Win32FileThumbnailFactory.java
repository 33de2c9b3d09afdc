/*
 * Gets thumbnails from the Windows shell through SHExtractImage. isTarget accepts every file name
 * once that helper can be constructed on Windows, and createThumbnail decodes the image stream the
 * helper returns.
 */
package jp.drarelor.treeeditor.attachment.win32;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.attachment.thumbnail.BufferedImageTargetImage;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.link.TargetImage;

/** Windowsのシェルからサムネイルを取り出す. Windows以外、またはライブラリが読めない場合は対象にしない。 */
public class Win32FileThumbnailFactory implements FileThumbnailFactory {

	/**
	 * Null until the first isTarget call, then fixed for the object's life, so a failed probe is
	 * not retried.
	 */
	private Boolean available;	// ライブラリは初めて必要になった時に読む

	public Win32FileThumbnailFactory() {
	}

	public String getDescription() {
		return "Windowsシェルのサムネイル";
	}

	public synchronized boolean isTarget(String filename) {
		if (filename == null)
			throw new IllegalArgumentException();
		if (available == null) {
			available = Boolean.FALSE;
			if (System.getProperty("os.name", "").startsWith("Windows")) {
				try {
					// Constructing the helper is the availability probe; any Throwable, linkage
					// errors included, leaves the flag false.
					new SHExtractImage();
					available = Boolean.TRUE;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return available.booleanValue();
	}

	public TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
		if (filename == null || in == null || preferredSize == null)
			throw new IllegalArgumentException();
		return new BufferedImageTargetImage(ImageIO.read(SHExtractImage.createThumbnail(filename, in, preferredSize)));
	}
}

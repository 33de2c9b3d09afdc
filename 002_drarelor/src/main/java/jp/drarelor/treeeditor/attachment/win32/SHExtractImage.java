/*
 * Produces preview images for attached files, first by asking a native library through getImage
 * and otherwise by drawing a placeholder. The static createThumbnail methods turn a file, or a
 * named stream that is first copied to a temporary file, into a BufferedImage and re-encode it as
 * PNG bytes in memory. extract calls the native method with a fresh ImageReceiver, which the
 * native side fills through setData, and a non-null return string becomes an IOException. A
 * Throwable during extraction, including a failure to load the library in the constructor, is
 * caught and replaced by a 100 by 100 image showing a page icon and a label. The page icon is
 * loaded once and kept in a static field.
 */
package jp.drarelor.treeeditor.attachment.win32;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.attachment.AttachedContent;

/**
 * Win32システムの機能を利用して具象アイコンや、
 * サムネイルを取得するためのクラス。
 */

public class SHExtractImage {

	/**
	 * 登録されたファイルの具象アイコンを生成する。
	 * アイコンの生成に失敗した場合は、ダミーのサムネイルとしてファイル名が描画された
	 * アイコンを生成する。
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static InputStream createThumbnail(File file, Dimension size) throws IOException {

		if (file == null || size == null) {
			throw new IllegalArgumentException();
		}

		// createThumbnailImage turns its own failures into a placeholder, so an IOException here
		// comes from PNG encoding or from loading the page icon.
		BufferedImage image = createThumbnailImage(file, size);

		// いったんPNG形式で格納
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// Encoding to an in-memory PNG lets the caller read the result as a plain stream without
		// holding the BufferedImage.
		ImageIO.write(image, "png", bout);
		return new ByteArrayInputStream(bout.toByteArray());
	}

	/**
	 * 登録されたファイルの具象アイコンを生成する。
	 * アイコンの生成に失敗した場合は、ダミーのサムネイルとして拡張子が描画された
	 * アイコンを生成する。
	 * @param filename
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {

		if (filename == null || in == null || size == null) {
			throw new IllegalArgumentException();
		}

		BufferedImage image = createThumbnailImage(filename, in, size);

		// いったんPNG形式で格納
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bout);
		return new ByteArrayInputStream(bout.toByteArray());
	}

	/**
	 * シェルから具象アイコン・サムネイルイメージを抽出できない場合に代替されるイメージを生成する。
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	public static BufferedImage createDummyImage(String filename, Dimension size) throws IOException {

		if (filename == null || size == null) {
			throw new IllegalArgumentException();
		}

		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);

		g.setFont(new Font(null, Font.BOLD, 20));
		g.setColor(Color.black);
		FontMetrics fm = g.getFontMetrics();
		int tw = fm.stringWidth(filename);
		int th = fm.getHeight();
		final int MARGIN = 16;
		// The label box is centred horizontally and ends MARGIN pixels above the bottom: for a 100
		// by 100 image and a font height of 24 it starts at y 60, and drawString puts the baseline
		// at y 84. A label wider than the image gets a negative x and is clipped on both sides.
		Rectangle trc = new Rectangle(size.width / 2 - tw / 2, size.height - MARGIN - th , tw, th);
		g.drawString(filename, trc.x, trc.y + trc.height);

		// アイコン描画
		int iconSz = size.height - MARGIN * 2 - th;
		// The icon square takes the height left between the top margin and the label: with the
		// same numbers iconSz is 100 - 32 - 24 = 44, placed at x 28, y 16.
		trc = new Rectangle(size.width / 2 - iconSz / 2, MARGIN, iconSz, iconSz);
		BufferedImage pageImage = getPageWhiteImage();
		// This drawImage overload scales the whole page image into the destination square,
		// whatever its own pixel size.
		g.drawImage(pageImage, trc.x, trc.y, trc.x + trc.width, trc.y + trc.height,
				0, 0, pageImage.getWidth(), pageImage.getHeight(), null);

		g.dispose();

		return image;

	}

	// ------------------------------------------------------------------

	private static BufferedImage createThumbnailImage(File file, Dimension size) throws IOException {

		if (file == null || size == null) {
			throw new IllegalArgumentException();
		}

		try {
			SHExtractImage image = new SHExtractImage();
			// getCanonicalPath hands the native side an absolute path with no relative segments.
			return image.extract(file.getCanonicalPath(), size);

		} catch (Throwable t) {
			// Catching Throwable also covers UnsatisfiedLinkError from the constructor's library
			// load and IllegalStateException when no pixels were delivered; the fallback ignores
			// the requested size and uses 100 by 100.
			t.printStackTrace();

			// 例外時はダミーを生成する
			return createDummyImage(file.getName(), new Dimension(100, 100));
		}

	}

	private static BufferedImage createThumbnailImage(String filename, InputStream in, Dimension size) throws IOException {

		if (filename == null || in == null || size == null) {
			throw new IllegalArgumentException();
		}

		// 拡張子チェック
		int pos = filename.lastIndexOf('.');
		// ext stays null when the name has no dot, and is taken after the last dot otherwise, so
		// a.tar.gz yields gz.
		String ext = null;
		if (pos >= 0) {
			ext = filename.substring(pos + 1);
		}

		File tempFile = null;
		try {
			// 一時ファイルに保存
			tempFile = File.createTempFile("shextract", "." + ext);
			// deleteOnExit backs up the delete in the finally block below, in case that delete
			// does not succeed.
			tempFile.deleteOnExit();
			OutputStream out = null;
			try {
				// OutputStreamに保存する
				out = new FileOutputStream(tempFile);
				// The stream is copied in full and out is closed in the finally even when the copy
				// throws, so the file is complete and closed before the native call opens it.
				TreeNodeDataManager.copy(in, out);
				out.flush();
			} finally {
				TreeNodeDataManager.close(out);
			}

			SHExtractImage image = new SHExtractImage();
			return image.extract(tempFile.getCanonicalPath(), size);

		} catch (Throwable t) {
			t.printStackTrace();

			// 例外時はダミーを生成する
			Dimension dummySize = new Dimension(100, 100);
			// This fallback draws the same layout as createDummyImage, but labels it with the
			// extension instead of the file name.
			BufferedImage image = new BufferedImage(dummySize.width, dummySize.height, BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, dummySize.width, dummySize.height);

			g.setFont(new Font(null, Font.BOLD, 20));
			g.setColor(Color.black);
			FontMetrics fm = g.getFontMetrics();
			// A name without a dot is labelled with a fixed placeholder text instead of an
			// extension.
			if (ext == null) {
				ext = "(拡張子不明)";
			}
			int tw = fm.stringWidth(ext);
			int th = fm.getHeight();
			final int MARGIN = 16;
			Rectangle trc = new Rectangle(dummySize.width / 2 - tw / 2, dummySize.height - MARGIN - th , tw, th);
			g.drawString(ext, trc.x, trc.y + trc.height);

			// アイコン描画
			int iconSz = dummySize.height - MARGIN * 2 - th;
			trc = new Rectangle(dummySize.width / 2 - iconSz / 2, MARGIN, iconSz, iconSz);
			BufferedImage pageImage = getPageWhiteImage();
			g.drawImage(pageImage, trc.x, trc.y, trc.x + trc.width, trc.y + trc.height,
					0, 0, pageImage.getWidth(), pageImage.getHeight(), null);

			g.dispose();

			return image;

		} finally {
			// The temporary file is removed whether extraction succeeded or fell back to the
			// placeholder.
			if (tempFile != null) {
				tempFile.delete();
			}
		}

	}

	/** アイコンの原版 **/
	private static BufferedImage pageWhiteImage = null;

	private static BufferedImage getPageWhiteImage() throws IOException {

		// The page icon is read once and reused by every later placeholder.
		if (pageWhiteImage != null) {
			return pageWhiteImage;
		}

		InputStream in = null;
		try {
			in = AttachedContent.class.getClassLoader().getResourceAsStream("jp/drarelor/tarp/desktop/icons/page_white.png");
			pageWhiteImage = ImageIO.read(new BufferedInputStream(in));
			// ImageIO.read returns null when no reader recognises the data; that case becomes an
			// IOException, and the cache stays null for the next attempt.
			if (pageWhiteImage == null) {
				throw new IOException();
			}

		} finally {
			TreeNodeDataManager.close(in);
		}

		return pageWhiteImage;
	}

	// ------------------------------------------------------------------

	private native String getImage(String path, int width, int height, ImageReceiver receiver);

	/**
	 * ライブラリロードはデフォルトコンストラクタにて行う。
	 */
	public SHExtractImage() {
		// Each construction calls loadLibrary; within one class loader a library already loaded is
		// not loaded again.
		System.loadLibrary("shwin32");
	}

	/**
	 * パス文字列で指定されたファイルのサムネイル画像を取得する。
	 * @param path ファイルのパス文字列
	 * @return サムネイルイメージ
	 * @throws IOException 画像取得時にエラーがあった場合
	 */
	public BufferedImage extract(String path, Dimension size) throws IOException {

		if (path == null || size == null) {
			throw new IllegalArgumentException();
		}

		ImageReceiver recv = new ImageReceiver();
		// The native method returns null on success and an error message otherwise; pixels arrive
		// through recv.setData during this call.
		String errMsg = getImage(path, size.width, size.height, recv);
		if (errMsg != null) {
			// エラー
			throw new IOException(errMsg);
		}

		// If the native side reported success without calling setData, getImage throws
		// IllegalStateException.
		return recv.getImage();
	}

	// ------------------------------------------------------------------

	/**
	 * サムネイルイメージを受け取るクラス。
	 * ネイティブからコールバックされる。
	 *
	 */
	public class ImageReceiver {

		/** サムネイルイメージ **/
		private BufferedImage image = null;

		/**
		 * データを設定する。
		 * ネイティブ側からコールバックされるときに呼び出される。
		 * @param width 横幅(px)
		 * @param height 高さ(px)
		 * @param data 画像のピクセルデータ
		 */
		public void setData(int width, int height, int[] data) {

			// data must hold at least width * height pixels in row-major order, since setRGB reads
			// it with a scan length of width.
			if (data == null || width <= 0 || height <= 0) {
				throw new IllegalArgumentException();
			}

			// TYPE_3BYTE_BGR has no alpha channel, so the alpha bits of each ARGB int are dropped.
			image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

			image.setRGB(0, 0, width, height, data, 0, width);

		}

		/**
		 * 取得したイメージを取得する。
		 * @return イメージ
		 */
		public BufferedImage getImage() {

			if (image == null) {
				throw new IllegalStateException();
			}

			return image;
		}

	}

}

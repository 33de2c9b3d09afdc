/*
 * Keeps a scaled copy of a node's content, either in memory or parked as a PNG temp file. update
 * and draw report use to the manager, which may call park to move the image out of memory. draw
 * reads a parked image back, and the file is kept so a later park need not write it again.
 * isUpdated compares the content by identity, so replaced content means a rebuild.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;

/** ノードのコンテントを縮小した画像.
  * <p> メモリに置く数はThumbnailManagerが制限し、追い出された画像は一時ファイルから読み直す。</p> */
public abstract class AbstractThumbnail {

	private ThumbnailManager manager;
	private TreeNode node;
	private RichContent content;	// 作成時のコンテント。置き換えられたら作り直しが必要。
	private Component owner;
	private Dimension size;
	private BufferedImage image;
	private File file;				// 追い出した画像の退避先

	protected AbstractThumbnail(ThumbnailManager manager, TreeNode node, Component owner) {
		if (manager == null || node == null || owner == null)
			throw new IllegalArgumentException();
		this.manager = manager;
		this.node = node;
		this.owner = owner;
		this.content = node.getContent();
	}

	public Dimension getSize() {
		return size;
	}

	/** ノードのコンテントが作成後に置き換えられたか。 */
	public boolean isUpdated() {
		return node.getContent() != content;
	}

	/** sourceのtrimの範囲をtargetの大きさに縮小して、サムネイルにする。 */
	public void update(Image source, Rectangle trim, Dimension target) throws IOException {
		if (source == null || trim == null || target == null)
			throw new IllegalArgumentException();
		// A zero target size is clamped to 1 pixel, because BufferedImage rejects a width or
		// height of 0.
		BufferedImage img = new BufferedImage(Math.max(target.width, 1), Math.max(target.height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, img.getWidth(), img.getHeight(),
				trim.x, trim.y, trim.x + trim.width, trim.y + trim.height, null);
		g.dispose();
		synchronized (this) {
			// The new image replaces any parked copy, so the old temp file is stale and is given
			// back.
			releaseFile();
			image = img;
			size = new Dimension(img.getWidth(), img.getHeight());
		}
		manager.used(this);
		owner.repaint();
	}

	/** @return 描いた幅 */
	public int draw(Graphics g, int x, int y) throws IOException {
		BufferedImage img;
		synchronized (this) {
			// An image that was never updated, or was released, has neither image nor file, and
			// draw fails instead of drawing nothing.
			if (image == null) {
				if (file == null)
					throw new IllegalStateException();
				image = ImageIO.read(file);
			}
			img = image;
		}
		manager.used(this);
		g.drawImage(img, x, y, null);
		return img.getWidth();
	}

	public void dispose() {
		// The thumbnail leaves the manager before its image is freed.
		manager.remove(this);
		release();
	}

	/** 画像をファイルに退避してメモリから外す。 */
	synchronized void park() throws IOException {
		if (image == null)
			return;
		// The file is written only once; it stays valid until update or release drops it.
		if (file == null) {
			File f = manager.getFileManager().createTempFile();
			ImageIO.write(image, "png", f);
			file = f;
		}
		image.flush();
		image = null;
	}

	synchronized void release() {
		if (image != null) {
			image.flush();
			image = null;
		}
		releaseFile();
	}

	private void releaseFile() {
		if (file != null) {
			manager.getFileManager().releaseTempFile(file);
			file = null;
		}
	}
}

/*
 * Thumbnail for an image node; it only forwards its arguments to AbstractThumbnail.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Component;

import jp.drarelor.treeeditor.TreeNode;

/** 画像ノードのサムネイル. */
public class Thumbnail extends AbstractThumbnail {

	public Thumbnail(ThumbnailManager manager, TreeNode node, Component owner) {
		super(manager, node, owner);
	}
}

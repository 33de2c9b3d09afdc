/*
 * A link's thumbnail drawn as an image. All of its behavior comes from AbstractThumbnail, given
 * the manager, the node and the owning label.
 */
package jp.drarelor.treeeditor.link;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ThumbnailManager;

/** 画像で表すリンクのサムネイル. */
public class LinkThumbnail extends AbstractThumbnail {

    public LinkThumbnail(ThumbnailManager manager, TreeNode node, LinkImageLabel owner) {
        super(manager, node, owner);
    }
}

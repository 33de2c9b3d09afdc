/*
 * Thumbnail for an attachment node; it adds no behaviour and passes the manager, node and owner
 * component unchanged to AbstractThumbnail.
 */
package jp.drarelor.treeeditor.attachment;

import java.awt.Component;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ThumbnailManager;

/** 添付ファイルノードのサムネイル. */
public class AttachmentThumbnail extends AbstractThumbnail {

    public AttachmentThumbnail(ThumbnailManager manager, TreeNode node, Component owner) {
        super(manager, node, owner);
    }
}

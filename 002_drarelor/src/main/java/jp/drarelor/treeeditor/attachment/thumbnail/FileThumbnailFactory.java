/*
 * Contract for a thumbnail maker: isTarget decides from the file name whether createThumbnail
 * should be given that file's stream and a target size.
 */
package jp.drarelor.treeeditor.attachment.thumbnail;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.link.TargetImage;

/** ファイルの内容からサムネイル画像を作る. */
public interface FileThumbnailFactory {

    String getDescription();

    /** このファクトリが扱えるファイル名か。 */
    boolean isTarget(String filename);

    TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException;
}

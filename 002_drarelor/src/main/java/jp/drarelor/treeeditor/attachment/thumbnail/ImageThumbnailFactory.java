/*
 * Makes thumbnails for files whose extension matches a suffix ImageIO can read. It decodes the
 * whole image and shrinks it with BufferedImageTargetImage.fit.
 */
package jp.drarelor.treeeditor.attachment.thumbnail;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.link.TargetImage;

/** ImageIOで読める画像ファイルのサムネイル. */
public class ImageThumbnailFactory implements FileThumbnailFactory {

    public ImageThumbnailFactory() {
    }

    public String getDescription() {
        return "画像ファイルのサムネイル";
    }

    public boolean isTarget(String filename) {
        if (filename == null)
            throw new IllegalArgumentException();
        int pos = filename.lastIndexOf('.');
        // Names without any dot are rejected; for "a.tar.PNG", only "png" after the last dot is
        // compared.
        if (pos < 0)
            return false;
        String ext = filename.substring(pos + 1).toLowerCase();
        // Reader suffixes are queried on each call, so readers registered with ImageIO later are
        // also matched.
        for (String suffix : ImageIO.getReaderFileSuffixes()) {
            if (suffix.equalsIgnoreCase(ext))
                return true;
        }
        return false;
    }

    public TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
        if (filename == null || in == null || preferredSize == null)
            throw new IllegalArgumentException();
        BufferedImage image = ImageIO.read(in);
        // ImageIO.read returns null when no reader accepts the data, so that case becomes an
        // IOException naming the file.
        if (image == null)
            throw new IOException("画像が読み込めません: " + filename);
        return new BufferedImageTargetImage(BufferedImageTargetImage.fit(image, preferredSize));
    }
}

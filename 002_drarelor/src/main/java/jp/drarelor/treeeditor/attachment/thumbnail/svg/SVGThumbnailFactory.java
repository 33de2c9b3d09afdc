/*
 * Rasterises an SVG with JSVG into an RGB image sized to fit the requested box, drawn on a white
 * background and wrapped as a thumbnail. A file is selected when its name ends in .svg in any
 * letter case.
 */
package jp.drarelor.treeeditor.attachment.thumbnail.svg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.geometry.size.FloatSize;
import com.github.weisj.jsvg.parser.SVGLoader;

import jp.drarelor.treeeditor.attachment.thumbnail.BufferedImageTargetImage;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.link.TargetImage;

/** SVGの図をサムネイルにする（JSVG）. */
public class SVGThumbnailFactory implements FileThumbnailFactory {

    public SVGThumbnailFactory() {
    }

    public String getDescription() {
        return "SVGファイルのサムネイル";
    }

    public boolean isTarget(String filename) {
        if (filename == null)
            throw new IllegalArgumentException();
        return filename.toLowerCase().endsWith(".svg");
    }

    public TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
        if (filename == null || in == null || preferredSize == null)
            throw new IllegalArgumentException();
        SVGDocument doc = new SVGLoader().load(in);
        // A null document from the loader is turned into an IOException naming the file.
        if (doc == null)
            throw new IOException("SVGが読み込めません: " + filename);
        FloatSize size = doc.size();
        // Unlike fit, the scale is not capped at 1, so small drawings are enlarged; a 50x100 SVG
        // into 200x200 gives min(4, 2) = 2, an image of 100x200.
        double scale = Math.min(preferredSize.width / size.getWidth(), preferredSize.height / size.getHeight());
        // Sizes are kept at least 1 so the BufferedImage can always be created.
        int w = Math.max(1, (int) Math.round(size.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(size.getHeight() * scale));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        // Scaling the Graphics before render lets the document draw in its own units onto the
        // fitted image.
        g.scale(scale, scale);
        doc.render(null, g);
        g.dispose();
        return new BufferedImageTargetImage(image);
    }
}

/*
 * Wraps an in-memory image as a TargetImage that is served as PNG bytes, with a flag telling
 * whether the image shows the target itself or a substitute. The static fit helper builds the
 * shrunk, white-backed image that thumbnail factories wrap in this class.
 */
package jp.drarelor.treeeditor.attachment.thumbnail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.link.TargetImage;

/** 画像をPNG形式で渡すサムネイル. */
public class BufferedImageTargetImage implements TargetImage {

    private BufferedImage image;
    private boolean valid;

    public BufferedImageTargetImage(BufferedImage image) {
        this(image, true);
    }

    /** @param valid 対象そのものの画像でなく代わりの画像ならfalse */
    public BufferedImageTargetImage(BufferedImage image, boolean valid) {
        if (image == null)
            throw new IllegalArgumentException();
        this.image = image;
        this.valid = valid;
    }

    public InputStream open() throws IOException {
        // Each open call encodes the image again into a fresh byte array, so every returned stream
        // is independent.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public boolean isValid() {
        return valid;
    }

    /** 画像をpreferredSizeに収まるよう縮小し（拡大はしない）、白い背景に描く。 */
    public static BufferedImage fit(BufferedImage source, Dimension preferredSize) {
        // The scale is the smaller of the width and height ratios, capped at 1 so small images are
        // not enlarged; 400x100 into 200x200 gives min(0.5, 2.0) = 0.5, so the result is 200x50.
        double scale = Math.min(1.0, Math.min((double) preferredSize.width / source.getWidth(), (double) preferredSize.height / source.getHeight()));
        // Rounded sizes are kept at least 1, because a very thin source could round to zero and a
        // BufferedImage cannot have a zero dimension.
        int w = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(source.getHeight() * scale));
        // The RGB type has no alpha, so transparent source pixels end up showing the white fill.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.drawImage(source, 0, 0, w, h, null);
        g.dispose();
        return image;
    }
}

package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Cell component that paints a picture (left) and a text (right).<br>
 */
public class ImageRendererComponent extends JLabel {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;
    /** Gap between the picture and the text */
    private static final int GAP = 4;
    /** Picture (may be null) */
    private Image image;
    /** Drawn size of the picture */
    private Dimension imageSize;

    /**
     * Returns the largest size within maxWidth x maxHeight with the image's aspect ratio; never enlarges.<br>
     */
    public static Dimension getSmallerDimension(Dimension image, int maxWidth, int maxHeight) {
        if (image.width <= maxWidth && image.height <= maxHeight) {
            return new Dimension(image);
        }
        double scale = Math.min((double) maxWidth / image.width, (double) maxHeight / image.height);
        return new Dimension(Math.max(1, (int) (image.width * scale)), Math.max(1, (int) (image.height * scale)));
    }

    public ImageRendererComponent() {
        setOpaque(true);
        setVerticalAlignment(TOP);
    }

    /** Sets the picture (may be null) drawn fitted into max at the left of the text. */
    public void setImage(Image image, Dimension max) {
        this.image = image;
        imageSize = image == null ? new Dimension()
                : getSmallerDimension(new Dimension(image.getWidth(this), image.getHeight(this)), max.width, max.height);
        setBorder(BorderFactory.createEmptyBorder(0, image == null ? 0 : imageSize.width + GAP, 0, 0));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            // no observer: a loaded scaled image drawn with a component as observer paints nothing (JDK 17)
            g.drawImage(image, 0, 0, imageSize.width, imageSize.height, null);
        }
    }
}

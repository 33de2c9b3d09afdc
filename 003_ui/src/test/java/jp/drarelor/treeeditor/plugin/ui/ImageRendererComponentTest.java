/*
 * Checks that ImageRendererComponent paints a picture made by getScaledInstance when it is drawn
 * into an offscreen buffer.
 */
package jp.drarelor.treeeditor.plugin.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.Test;

public class ImageRendererComponentTest {

    @Test
    public void paintsAScaledPicture() throws Exception {
        // DefaultSearchItem hands the renderer a picture scaled like this
        BufferedImage red = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 60, 40);
        g.dispose();
        Image scaled = red.getScaledInstance(30, 20, Image.SCALE_FAST);
        MediaTracker tracker = new MediaTracker(new JLabel());
        tracker.addImage(scaled, 0);
        // Waits until the scaled picture is fully produced so its size is known when setImage
        // reads it.
        tracker.waitForAll();

        ImageRendererComponent c = new ImageRendererComponent();
        // A 30x20 picture fits within 100x128, so it is drawn at its own size at 0,0.
        c.setImage(scaled, new Dimension(100, 128));
        c.setSize(100, 128);
        BufferedImage out = new BufferedImage(100, 128, BufferedImage.TYPE_INT_RGB);
        g = out.getGraphics();
        c.paint(g);
        g.dispose();
        // Pixel (10,10) lies inside the 30x20 picture, so it must be the red fill.
        assertEquals(0xffff0000, out.getRGB(10, 10));
    }
}

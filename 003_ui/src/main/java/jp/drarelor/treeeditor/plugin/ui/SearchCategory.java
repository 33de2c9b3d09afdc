package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

/**
 * Heading row that groups the items added after it.<br>
 */
public class SearchCategory {
    /** Heading text */
    private String text;
    /** Heading picture (may be null) */
    private Image image;

    /** Creates a heading; image may be null. */
    public SearchCategory(String text, Image image) {
        if (text == null) {
            throw new IllegalArgumentException();
        }
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    /** Returns the picture (null if none); the renderer fits it into the cell. */
    public Image getImage(Component source, Dimension size) {
        return image;
    }
}

/*
 * Wraps one tree node as a search hit, giving its text, its line number from the editor's node
 * panel and, for image content, a thumbnail. The full image is read once from the model's data
 * store and then kept. Each scaled size is made once, waited for, and stored in a map keyed by
 * that size.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.image.ImageContent;

/**
 * Default implementation of SearchItem interface.<br>
 */
public class DefaultSearchItem implements SearchItem {
    /** Parent tree editor */
    private TreeEditorPanel editorPanel;
    /** Target tree node */
    private TreeNode node;
    /** Image cache */
    private Image cachedImage;
    /** Cache of resized image */
    private HashMap<Dimension, Image> resizedImage;
    
    /**
     * Creates instance from given arguments.<br>
     * @param editorPanel Parent tree editor
     * @param node Target node to render
     */
    public DefaultSearchItem(TreeEditorPanel editorPanel, TreeNode node) {
        // Both arguments are required, so a bad call fails here rather than later in getNumber or
        // getImage.
        if (editorPanel == null || node == null) {
            throw new IllegalArgumentException();
        }
        
        this.editorPanel = editorPanel;
        this.node = node;
        cachedImage = null;
        resizedImage = new HashMap<Dimension, Image>();
    }

    @Override
    public int getNumber() {
        TreeNodePanel nodePanel = editorPanel.getPanel(node);
        if (nodePanel == null) {
            // Not visible
            return 0;
        }
        // The line comes from the node's panel in the editor, so the number follows the tree as it
        // is displayed.
        return nodePanel.getLine();
    }

    @Override
    public TreeNode getTreeNode() {
        return node;
    }

    @Override
    public Image getImage(Component source, Dimension size) throws IOException, InterruptedException {
        RichContent rc = node.getContent();
        if (rc == null) {
            return null;
        } else if (rc instanceof ImageContent) {
            ImageContent ic = (ImageContent) rc;
            // The image is decoded on the first call and reused after that; the stream is closed
            // in finally even when reading throws.
            if (cachedImage == null) {
                InputStream in = null;
                try {
                    in = ic.getInputStream(editorPanel.getModel().getDataStore());
                    cachedImage = ImageIO.read(in);
                } finally {
                    TreeNodeDataManager.close(in);
                }
            }
            
            // A null size asks for the unscaled image, which is null when decoding failed;
            // SearchTable calls it this way only to test whether a thumbnail exists.
            if (size == null) {
                return cachedImage;
            }
            // Image data could not be decoded
            if (cachedImage == null) {
                return null;
            }
            
            // ImageIO.read returns a fully decoded image, so width and height are known at once
            // without an observer.
            Dimension imageDimension = new Dimension(cachedImage.getWidth(null), cachedImage.getHeight(null));
            // The requested bounds are replaced by a size derived from the image's own size, and
            // that derived size becomes the cache key.
            size = ImageRendererComponent.getSmallerDimension(imageDimension, size.width, size.height);
            // Dimension compares by width and height, so equal sizes from separate calls share one
            // cached entry.
            if (resizedImage.containsKey(size)) {
                return resizedImage.get(size);
            } else {
                Image resized = cachedImage.getScaledInstance(size.width, size.height, Image.SCALE_FAST);
                // getScaledInstance builds its pixels asynchronously; the tracker blocks until
                // they are ready, and an interrupt comes out as InterruptedException.
                MediaTracker tracker = new MediaTracker(source);
                tracker.addImage(resized, 0);
                tracker.waitForAll();
                resizedImage.put(size, resized);
                return resized;
            }
        }
        // Content of any other type has no image.
        return null;
    }

    @Override
    public String getText() {
        return node.getText();
    }

}

package jp.drarelor.treeeditor.js.model;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.image.ImageContent;

/**
 * Sets or clears the image of a node. The stream is read into the data store at once.
 */
public class SetImageOp extends SetNodeValueOp<RichContent> {
    /** Clears the content of the node. */
    public SetImageOp(TreeNode node, FileManager fileManager, DataStore dataStore) {
        super(node, null);
    }

    public SetImageOp(TreeNode node, FileManager fileManager, DataStore dataStore, String filename, InputStream in)
            throws IOException {
        super(node, node.getRichContentFactory(ImageContent.class).create(dataStore, new Object[] { filename, in }));
    }

    @Override
    protected RichContent get(TreeNode node) {
        return node.getContent();
    }

    @Override
    protected void set(TreeNode node, RichContent value) {
        node.setContent(value);
    }
}

package jp.drarelor.treeeditor.js.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.AttachedContent;

/**
 * Sets or clears the attached file of a node. The stream is read into the data store at once.
 */
public class SetFileOp extends SetNodeValueOp<RichContent> {
    /** Clears the content of the node. */
    public SetFileOp(TreeNode node, FileManager fileManager, DataStore dataStore) {
        super(node, null);
    }

    public SetFileOp(TreeNode node, FileManager fileManager, DataStore dataStore, String filename, long lastModified,
            InputStream in) throws IOException {
        super(node, createContent(node, fileManager, dataStore, filename, lastModified, in));
    }

    /** Copies the stream to a temp file, which gives both the content and the thumbnail source. */
    private static RichContent createContent(TreeNode node, FileManager fileManager, DataStore dataStore,
            String filename, long lastModified, InputStream in) throws IOException {
        File temp = fileManager.createTempFile();
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                in.transferTo(out);
            } finally {
                out.close();
            }
            temp.setLastModified(lastModified);
            return node.getRichContentFactory(AttachedContent.class).create(dataStore, new Object[] { filename, temp });
        } finally {
            fileManager.releaseTempFile(temp);
        }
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

/*
 * Holds an attached file as a bean: the file name, an update time, and the names under which the
 * file and its generated thumbnail are stored in a DataStore. The full constructor saves the
 * content, then asks the store for a thumbnail bounded by a THUMBNAIL_SIZE square and saves it
 * under a PNG-suffixed name. The stream accessors, copyContent and dispose all work through those
 * stored names, so each needs the store the entries were saved into.
 */
package jp.drarelor.treeeditor.attachment;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.image.ImageContent;

/** ノードに添付されたファイルと、そのサムネイル. XMLEncoderで保存されるためJavaBeanとする。 */
public class AttachedContent implements RichContent {

    /** 保存するサムネイルの大きさ（表示時には設定の大きさへ縮小される） */
    public static final int THUMBNAIL_SIZE = 200;

    private String filename;
    private long updateTime;
    private String dataContent;		// DataStore上の名前
    private String dataThumbnail;

    /**
     * No-argument constructor for bean decoding; the fields are then filled through the setters.
     */
    public AttachedContent() {
    }

    public AttachedContent(DataStore dataStore, String filename, long updateTime, InputStream content, InputStream thumbnailSource) throws IOException {
        if (dataStore == null || filename == null || content == null || thumbnailSource == null)
            throw new IllegalArgumentException();
        this.filename = filename;
        this.updateTime = updateTime;
        // The content is saved first, and the name returned by save, not filename, is what later
        // loads use.
        this.dataContent = dataStore.save(filename, content);
        InputStream thumb = dataStore.createThumbnail(filename, thumbnailSource, new Dimension(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        // The thumbnail stream is passed to TreeNodeDataManager.close in finally, even when its
        // save throws.
        try {
            this.dataThumbnail = dataStore.save(filename + ".thumbnail.png", thumb);
        } finally {
            TreeNodeDataManager.close(thumb);
        }
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }

    public String getDataThumbnail() {
        return dataThumbnail;
    }

    public void setDataThumbnail(String dataThumbnail) {
        this.dataThumbnail = dataThumbnail;
    }

    public InputStream getContentInputStream(DataStore dataStore) throws IOException {
        if (dataStore == null)
            throw new IllegalArgumentException();
        return dataStore.load(dataContent);
    }

    public InputStream getThumbnailInputStream(DataStore dataStore) throws IOException {
        if (dataStore == null)
            throw new IllegalArgumentException();
        return dataStore.load(dataThumbnail);
    }

    public RichContent copyContent(DataStore sourceStore, DataStore destStore) throws IOException {
        if (sourceStore == null || destStore == null)
            throw new IllegalArgumentException();
        AttachedContent c = new AttachedContent();
        c.filename = filename;
        c.updateTime = updateTime;
        // Both stored entries are copied into destStore, so the new object refers to destStore's
        // names while this one keeps sourceStore's.
        c.dataContent = ImageContent.copyData(sourceStore, destStore, dataContent);
        c.dataThumbnail = ImageContent.copyData(sourceStore, destStore, dataThumbnail);
        return c;
    }

    public RichContent importContent(TreeNode context, DataStore sourceStore, DataStore destStore) throws IOException {
        // Import is a plain copy; the context node is not used.
        return copyContent(sourceStore, destStore);
    }

    /**
     * Removes both the content entry and the thumbnail entry from the given store.
     */
    public void dispose(DataStore dataStore) {
        dataStore.remove(dataContent);
        dataStore.remove(dataThumbnail);
    }
}

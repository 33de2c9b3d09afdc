/*
 * Holds a link as a bean: the stored url is saved, while the resolved absolute url and the target
 * node are rebuilt after loading. The preview lives in a DataStore under the name kept in
 * dataThumbnail; the full constructor writes it, copyContent copies it and dispose removes it.
 * changePath passes the content to the context's LinkResolverManager, which lets the matching
 * resolver update the url pair.
 */
package jp.drarelor.treeeditor.link;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.io.DependsModelPath;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.io.NullPath;

/** リンクと、リンク先の見本（画像またはテキスト）. XMLEncoderで保存されるためJavaBeanとする。 */
public class LinkedContent implements RichContent, DependsModelPath {

    /** 見本の種類 */
    public enum ThumbnailType { IMAGE, TEXT }

    private static final String NODE_URL = "node:///";

    static {
        // node と absoluteUrl は読み込み時に解決し直すので保存しない。
        try {
            // Marking these properties transient must succeed for the class to be usable, so an
            // introspection failure is rethrown unchecked while the class initializes.
            TreeNodeUtil.setTransientProperty(LinkedContent.class, new String[] { "node", "absoluteUrl" }, true);
        } catch (IntrospectionException e) {
            throw new RuntimeException(e);
        }
    }

    private String url;				// 保存される形（相対パスや node:///行番号）
    private String absoluteUrl;		// 解決済みの形
    private TreeNode node;			// ノードへのリンクの参照先
    private long updateTime;		// リンク先の最終更新時刻
    private String dataThumbnail;	// DataStore上の名前
    private boolean validThumbnail;
    /**
     * Chooses the default data name in the constructor and tells readers whether the stored data
     * is PNG or UTF-8 text.
     */
    private ThumbnailType thumbnailType;

    public LinkedContent() {
    }

    /**
     * Saves the preview stream into the DataStore at once and keeps the name that save returns;
     * with no defaultName, TEXT gives link.txt and IMAGE or a null type gives link.png. The
     * absolute url and the node stay null until they are set.
     */
    public LinkedContent(DataStore dataStore, String url, InputStream thumbnail, long lastModified, boolean validThumbnail, String defaultName, ThumbnailType thumbnailType) throws IOException {
        if (dataStore == null || url == null || thumbnail == null)
            throw new IllegalArgumentException();
        this.url = url;
        this.updateTime = lastModified;
        this.validThumbnail = validThumbnail;
        this.thumbnailType = thumbnailType;
        if (defaultName == null)
            defaultName = (thumbnailType == ThumbnailType.TEXT) ? "link.txt" : "link.png";
        this.dataThumbnail = dataStore.save(defaultName, thumbnail);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAbsoluteUrl() {
        return absoluteUrl;
    }

    public void setAbsoluteUrl(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
    }

    public TreeNode getNode() {
        return node;
    }

    public void setNode(TreeNode node) {
        this.node = node;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDataThumbnail() {
        return dataThumbnail;
    }

    public void setDataThumbnail(String dataThumbnail) {
        this.dataThumbnail = dataThumbnail;
    }

    public boolean isValidThumbnail() {
        return validThumbnail;
    }

    public void setValidThumbnail(boolean validThumbnail) {
        this.validThumbnail = validThumbnail;
    }

    public ThumbnailType getThumbnailType() {
        return thumbnailType;
    }

    public void setThumbnailType(ThumbnailType thumbnailType) {
        this.thumbnailType = thumbnailType;
    }

    /** 見本のデータ（IMAGEならPNG、TEXTならUTF-8のテキスト）。 */
    public InputStream getThumbnailInputStream(DataStore dataStore) throws IOException {
        if (dataStore == null)
            throw new IllegalArgumentException();
        // A bean made by the no-argument constructor and never given a thumbnail name has no data
        // to load.
        if (dataThumbnail == null)
            throw new IOException("サムネイルがありません: " + url);
        return dataStore.load(dataThumbnail);
    }

    public void changePath(TreeEditorContext context, TreeEditorModel model, ModelPath newPath, TreeNode contextNode) throws IOException {
        if (context == null || model == null)
            throw new IllegalArgumentException();
        // 保存されていないドキュメントのパスはnull
        context.getLinkResolverManager().changePath(context, model, newPath == null ? new NullPath() : newPath, contextNode, this);
    }

    public RichContent copyContent(DataStore sourceStore, DataStore destStore) throws IOException {
        if (sourceStore == null || destStore == null)
            throw new IllegalArgumentException();
        LinkedContent c = new LinkedContent();
        // ノードへのリンクは、複製の時点での参照先の行番号にしておく（貼り付け先で引き直すため）
        c.url = (node != null && isNodeLink()) ? NODE_URL + new TreeEditorModel(getRoot(node), sourceStore).getLineNumber(node) : url;
        c.absoluteUrl = absoluteUrl;
        // The copy refers to the same TreeNode object as the original, not to a copy of it.
        c.node = node;
        c.updateTime = updateTime;
        // The preview data is carried over by ImageContent.copyData, and the copy keeps the name
        // that call returns.
        c.dataThumbnail = ImageContent.copyData(sourceStore, destStore, dataThumbnail);
        c.validThumbnail = validThumbnail;
        c.thumbnailType = thumbnailType;
        return c;
    }

    public RichContent importContent(TreeNode context, DataStore sourceStore, DataStore destStore) throws IOException {
        LinkedContent c = (LinkedContent) copyContent(sourceStore, destStore);
        // XMLを経た複製は参照先を失っているので、取り込み先の木で行番号から引き直す
        if (c.node == null && context != null && isNodeLink())
            c.node = new TreeEditorModel(getRoot(context), destStore).findNode(Integer.parseInt(url.substring(NODE_URL.length())));
        return c;
    }

    private boolean isNodeLink() {
        return url != null && url.startsWith(NODE_URL);
    }

    /**
     * Walks parent links up to the node that has no parent.
     */
    private static TreeNode getRoot(TreeNode node) {
        while (node.getParent() != null)
            node = node.getParent();
        return node;
    }

    public void dispose(DataStore dataStore) {
        if (dataThumbnail != null)
            dataStore.remove(dataThumbnail);
    }
}

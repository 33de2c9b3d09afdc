/*
 * Undoable swap of a node's LinkedContent for a new one built from a fresh preview: the
 * constructor stores the preview right away, execute saves whatever content the node holds and
 * installs the new one, and undo puts the saved content back.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.op.SingleNodeOpContext;

/** リンク先の更新に合わせて、リンクの見本（サムネイルや要約）を置き換える. 取り消すと元に戻る。 */
public class SetContentOp implements Operation {

    private SingleNodeOpContext context;
    private RichContent newContent;
    private RichContent oldContent;

    /** 呼び出し側はすぐにストリームを閉じるので、ここで見本をDataStoreに保存しておく。 */
    public SetContentOp(TreeNode node, FileManager fileManager, DataStore dataStore, Link link, long lastModified, long thumbnailTime, InputStream thumbnail, boolean valid) throws IOException {
        // The node must already hold a LinkedContent, because the new content copies its thumbnail
        // type and target node.
        if (node == null || dataStore == null || link == null || thumbnail == null || !(node.getContent() instanceof LinkedContent))
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(null, node);
        LinkedContent current = (LinkedContent) node.getContent();
        LinkedContent content = new LinkedContent(dataStore, link.getUrl(), thumbnail, lastModified, valid, null, current.getThumbnailType());
        // The new content takes both forms of the url from the link and keeps the node that the
        // old content pointed at.
        content.setAbsoluteUrl(link.getAbsoluteUrl());
        content.setNode(current.getNode());
        this.newContent = content;
    }

    public void execute(OnFinishHandler handler) {
        TreeNode node = context.getCurrent();
        // Captured at each execution rather than in the constructor, so a redo after undo saves
        // what the node holds at that time.
        oldContent = node.getContent();
        node.setContent(newContent);
        handler.finished(this);
    }

    public void undo(OnFinishHandler handler) {
        context.getCurrent().setContent(oldContent);
        handler.finished(this);
    }

    /** リンク先の取り込みは繰り返せない。 */
    public Operation createRepeat() {
        return null;
    }
}

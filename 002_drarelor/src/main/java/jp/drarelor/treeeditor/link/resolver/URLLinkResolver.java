package jp.drarelor.treeeditor.link.resolver;

import java.awt.Color;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.link.AbstractLinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.link.URLPattern;

/** http(s)のURLへのリンク. 要約はURLそのもの、開くとブラウザで表示する。 */
public class URLLinkResolver extends AbstractLinkResolver implements URLPattern, TextThumbnailFactory {

    public URLPattern getURLPattern() {
        return this;
    }

    public boolean match(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public ThumbnailFactory getThumbnailFactory(Link url) {
        if (url == null)
            throw new IllegalArgumentException();
        return this;
    }

    public TargetText createSummary(TreeEditorContext context, TreeEditorModel model, Link url, boolean fast) throws IOException {
        return createSummary(context, model, url, new NullTaskStatus(), fast);
    }

    /**
     * Only the url and taskStatus are checked; the context and model are not used here, and the
     * task status is never advanced.
     */
    public TargetText createSummary(TreeEditorContext context, TreeEditorModel model, Link url, TaskStatus taskStatus, boolean fast) throws IOException {
        if (url == null || taskStatus == null)
            throw new IllegalArgumentException();
        DefaultText text = new DefaultText(url.getUrl().trim(), true);
        text.setUnderline(true);
        text.setColor(Color.blue);
        return text;
    }

    /** リンク先を取りに行かないので、更新を検出しない。 */
    public long getLastModified(TreeEditorContext context, TreeEditorModel model, Link url, LinkedContent optional) throws IOException {
        return 0L;
    }

    /**
     * A url that java.net.URI cannot parse, even after trimming, is reported as an IOException
     * with the parse error as its cause.
     */
    public void open(TreeEditorFrame frame, LinkedContent content) throws IOException {
        if (frame == null || content == null)
            throw new IllegalArgumentException();
        try {
            frame.getContext().openSystemViewer(new URI(content.getUrl().trim()));
        } catch (URISyntaxException e) {
            throw new IOException("URLが正しくありません: " + content.getUrl(), e);
        }
    }

    /**
     * Web urls do not depend on where the document is saved, so the resolved form equals the
     * stored one.
     */
    public void changePath(TreeEditorContext context, TreeEditorModel model, ModelPath newPath, TreeNode contextNode, LinkedContent content) throws IOException {
        if (content == null)
            throw new IllegalArgumentException();
        content.setAbsoluteUrl(content.getUrl());
    }
}

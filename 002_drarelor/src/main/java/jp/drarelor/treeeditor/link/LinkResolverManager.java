/*
 * Dispatches link operations by url: find walks the registered resolvers in order, and the first
 * whose pattern matches handles the call, while the manager itself implements LinkResolver so
 * callers can use it like a single resolver. Links that no resolver takes get a null thumbnail
 * factory, a last-modified time of 0, an IOException on open and no change on changePath. Before
 * asking for a last-modified time, it runs changePath for content whose node is still found in the
 * model.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;
import java.util.ArrayList;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.io.NullPath;
import jp.drarelor.treeeditor.link.resolver.DefaultNodeLinkResolver;
import jp.drarelor.treeeditor.link.resolver.FileLinkResolver;
import jp.drarelor.treeeditor.link.resolver.NodeLinkResolver;
import jp.drarelor.treeeditor.link.resolver.URLLinkResolver;

/** リンクをURLに合うリゾルバへ振り分ける. */
public class LinkResolverManager extends AbstractLinkResolver {

    /** ノード（node:///）、ファイル（file:// と相対の file:）、http(s)のリゾルバを持つマネージャを作る。 */
    public static LinkResolverManager createDefault() {
        // Registration order is the lookup order, so if two patterns ever match the same url the
        // earlier resolver wins.
        LinkResolverManager manager = new LinkResolverManager();
        manager.resolvers.add(new DefaultNodeLinkResolver());
        manager.resolvers.add(new FileLinkResolver());
        manager.resolvers.add(new URLLinkResolver());
        return manager;
    }

    private ArrayList<LinkResolver> resolvers = new ArrayList<LinkResolver>();

    /**
     * The manager's pattern matches exactly the urls that some registered resolver takes, so
     * isEnable tells whether any resolver can handle a link.
     */
    public URLPattern getURLPattern() {
        return new URLPattern() {
            public boolean match(String url) {
                return find(url) != null;
            }
        };
    }

    /** nodeを指すリンクのURL。 */
    public String getURL(TreeEditorModel model, TreeNode node) {
        // Returns the url built by the first registered NodeLinkResolver; with none registered it
        // throws IllegalStateException.
        for (LinkResolver resolver : resolvers) {
            if (resolver instanceof NodeLinkResolver)
                return ((NodeLinkResolver) resolver).getURL(model, node);
        }
        throw new IllegalStateException();
    }

    public ThumbnailFactory getThumbnailFactory(Link url) {
        if (url == null)
            throw new IllegalArgumentException();
        LinkResolver resolver = find(url.getUrl());
        return (resolver == null) ? null : resolver.getThumbnailFactory(url);
    }

    public long getLastModified(TreeEditorContext context, TreeEditorModel model, Link url, LinkedContent optional) throws IOException {
        if (context == null || model == null || url == null)
            throw new IllegalArgumentException();
        LinkResolver resolver = find(url.getUrl());
        if (resolver == null)
            return 0L;
        // ノードへのリンクの保存形（行番号）は木の編集で古くなるので、参照先から作り直しておく。
        if (optional != null && optional.getNode() != null && model.getLineNumber(optional.getNode()) >= 0) {
            ModelPath path = model.getCurrentFilePath();
            // An unsaved document has no current file path, so a NullPath is passed instead of
            // null.
            resolver.changePath(context, model, path == null ? new NullPath() : path, optional.getNode(), optional);
        }
        return resolver.getLastModified(context, model, url, optional);
    }

    public void open(TreeEditorFrame frame, LinkedContent content) throws IOException {
        if (frame == null || content == null)
            throw new IllegalArgumentException();
        LinkResolver resolver = find(content.getUrl());
        if (resolver == null)
            throw new IOException("このリンクは開けません: " + content.getUrl());
        resolver.open(frame, content);
    }

    /**
     * Unlike open, a url that no resolver takes is ignored here rather than reported.
     */
    public void changePath(TreeEditorContext context, TreeEditorModel model, ModelPath newPath, TreeNode contextNode, LinkedContent content) throws IOException {
        if (content == null)
            throw new IllegalArgumentException();
        LinkResolver resolver = find(content.getUrl());
        if (resolver != null)
            resolver.changePath(context, model, newPath, contextNode, content);
    }

    /**
     * Null is handled here because resolver patterns such as FileLinkResolver call startsWith on
     * the url directly.
     */
    private LinkResolver find(String url) {
        if (url == null)
            return null;
        for (LinkResolver resolver : resolvers) {
            if (resolver.getURLPattern().match(url))
                return resolver;
        }
        return null;
    }
}

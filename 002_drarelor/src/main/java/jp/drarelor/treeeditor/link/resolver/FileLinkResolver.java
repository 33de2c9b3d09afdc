/*
 * Handles file links stored either as absolute file:/ urls or as relative file: paths from the
 * document's folder. getFile turns either form into a java.io.File, resolving a relative one
 * against the model's current file path. Previews, last-modified times and opening all go through
 * getFile, while changePath keeps the stored and resolved forms in step.
 */
package jp.drarelor.treeeditor.link.resolver;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.attachment.thumbnail.BufferedImageTargetImage;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.link.AbstractLinkResolver;
import jp.drarelor.treeeditor.link.ImageThumbnailFactory;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.link.URLPattern;

/** ファイルへのリンク. 絶対は file:///パス、相対は file:ドキュメントのフォルダからのパス。 */
public class FileLinkResolver extends AbstractLinkResolver implements URLPattern, ImageThumbnailFactory {

    private static final String PREFIX = "file:";

    public URLPattern getURLPattern() {
        return this;
    }

    public boolean match(String url) {
        return url.startsWith(PREFIX);
    }

    public ThumbnailFactory getThumbnailFactory(Link url) {
        if (url == null)
            throw new IllegalArgumentException();
        return this;
    }

    public TargetImage createThumbnail(TreeEditorContext context, TreeEditorModel model, Link url, boolean fast) throws IOException {
        return createThumbnail(context, model, url, new NullTaskStatus(), fast);
    }

    /**
     * The task status is begun with one step and is always advanced and ended in the finally
     * block, even when the file cannot be resolved or read.
     */
    public TargetImage createThumbnail(TreeEditorContext context, TreeEditorModel model, Link url, TaskStatus taskStatus, boolean fast) throws IOException {
        if (context == null || model == null || url == null || taskStatus == null)
            throw new IllegalArgumentException();
        taskStatus.begin("サムネイルを作成しています", 1, false);
        try {
            File file = getFile(model, url);
            Dimension size = new Dimension(context.getThumbnailSize(), context.getThumbnailSize());
            // The dummy image is marked invalid with false, so a missing file still yields a
            // preview instead of an exception.
            if (!file.isFile())	// 見つからない: ダミーを見本にする
                return new BufferedImageTargetImage(SHExtractImage.createDummyImage(file.getName(), size), false);
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                return context.getFileThumbnailFactoryManager().createThumbnail(file.getName(), in, size);
            } finally {
                TreeNodeDataManager.close(in);
            }
        } finally {
            taskStatus.progress();
            taskStatus.end();
        }
    }

    public long getLastModified(TreeEditorContext context, TreeEditorModel model, Link url, LinkedContent optional) throws IOException {
        if (context == null || model == null || url == null)
            throw new IllegalArgumentException();
        // java.io.File.lastModified returns 0 when the file does not exist, which is the same
        // value the manager gives links that no resolver takes.
        return getFile(model, url).lastModified();
    }

    public void open(TreeEditorFrame frame, LinkedContent content) throws IOException {
        if (frame == null || content == null)
            throw new IllegalArgumentException();
        File file = getFile(frame.getModel(), new Link(content.getUrl(), content.getAbsoluteUrl()));
        if (!file.exists())
            throw new IOException("ファイルが見つかりません: " + file);
        frame.getContext().openSystemViewer(file);
    }

    /** 相対リンクは、指すファイルが分かっていれば新しい場所からの相対パスに直し、分からなければ新しい場所で解決する。 */
    public void changePath(TreeEditorContext context, TreeEditorModel model, ModelPath newPath, TreeNode contextNode, LinkedContent content) throws IOException {
        if (newPath == null || content == null)
            throw new IllegalArgumentException();
        String url = content.getUrl();
        // An absolute stored url is its own resolved form.
        if (!isRelative(url)) {
            content.setAbsoluteUrl(url);
            return;
        }
        String absoluteUrl = content.getAbsoluteUrl();
        try {
            // With a known absolute target, the absolute form stays fixed and the stored form is
            // rebuilt relative to the new path; otherwise the stored path, without its file:
            // prefix, is resolved against the new path.
            if (absoluteUrl != null && !isRelative(absoluteUrl))
                content.setUrl(PREFIX + newPath.getRelativePath(absoluteUrl));
            else
                content.setAbsoluteUrl(newPath.getAbsolutePath(url.substring(PREFIX.length())));
        } catch (IOException e) {
            // 未保存のドキュメントなど、相対パスを扱えない場所では元のままにする。
        }
    }

    /** リンクが指すファイル。相対で未解決なら、ドキュメントの今の場所で解決する。 */
    static File getFile(TreeEditorModel model, Link url) throws IOException {
        String absoluteUrl = url.getAbsoluteUrl();
        if (isRelative(absoluteUrl)) {
            ModelPath path = model.getCurrentFilePath();
            if (path == null)
                throw new IOException("相対パスを解決できません: " + url.getUrl());
            // Example: the stored url file:img/a.png loses its 5-character prefix, and img/a.png
            // is resolved against the document's path.
            absoluteUrl = path.getAbsolutePath(url.getUrl().substring(PREFIX.length()));
        }
        try {
            // new File(URI) accepts only an absolute hierarchical file URI, so other forms raise
            // IllegalArgumentException, which is turned into an IOException just like
            // URISyntaxException.
            return new File(new URI(absoluteUrl));
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("ファイルのURLではありません: " + absoluteUrl, e);
        }
    }

    private static boolean isRelative(String url) {
        return !url.startsWith("file:/");
    }
}

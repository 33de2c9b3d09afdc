/*
 * Contract for one kind of link: getURLPattern tells which urls it takes, and LinkResolverManager
 * forwards thumbnail, last-modified, open and path-change calls to the first resolver whose
 * pattern matches.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;

/** ある種類のリンク（URLPatternに合うもの）を解決する. */
public interface LinkResolver {

    URLPattern getURLPattern();

    /**
     * AbstractLinkResolver implements this as a match of the link's stored url against
     * getURLPattern.
     */
    boolean isEnable(Link url);

    /** @return ImageThumbnailFactoryかTextThumbnailFactory */
    ThumbnailFactory getThumbnailFactory(Link url);

    /** @param optional リンクのコンテント（なければnull） */
    long getLastModified(TreeEditorContext context, TreeEditorModel model, Link url, LinkedContent optional) throws IOException;

    void open(TreeEditorFrame frame, LinkedContent content) throws IOException;

    /** ドキュメントの場所や木が変わった時に、リンクの保存形と解決済みの形を合わせ直す。 */
    void changePath(TreeEditorContext context, TreeEditorModel model, ModelPath newPath, TreeNode contextNode, LinkedContent content) throws IOException;
}

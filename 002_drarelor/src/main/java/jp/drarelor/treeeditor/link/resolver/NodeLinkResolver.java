package jp.drarelor.treeeditor.link.resolver;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.link.LinkResolver;

/** ノードへのリンクを扱うリゾルバ. */
public interface NodeLinkResolver extends LinkResolver {

    /** nodeを指すリンクのURL。 */
    String getURL(TreeEditorModel model, TreeNode node);
}

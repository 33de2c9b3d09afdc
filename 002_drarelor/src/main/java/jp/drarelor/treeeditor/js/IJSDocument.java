package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

/**
 * Common view of the document and of the pseudo model used while loading.
 */
public interface IJSDocument {
    JSTreeNode createTreeNode(String text);

    JSTreeNode getRootNode();

    void setRootNode(JSTreeNode rootNode);

    DocumentStyle getInternalDocumentStyle();
}

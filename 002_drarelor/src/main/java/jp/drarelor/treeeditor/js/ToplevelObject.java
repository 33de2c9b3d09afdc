package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

/**
 * The owner every JS wrapper uses to reach the scope, the current undo op and the panel.
 */
public interface ToplevelObject {
    Scriptable getScope();

    CompositeOp getOwnerOp();

    FileManager getFileManager();

    TreeNodePanel getPanelByNode(TreeNode node);
}

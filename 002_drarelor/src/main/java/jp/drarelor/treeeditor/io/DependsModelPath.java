/*
 * Contract for content that must be rewritten when its document moves; it receives the context,
 * model, new path and owning node.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ドキュメントのパスが変わったときに更新が必要な内容です。
 */
public interface DependsModelPath {

	public void changePath(TreeEditorContext context, TreeEditorModel model, ModelPath newPath, TreeNode contextNode) throws IOException;
}

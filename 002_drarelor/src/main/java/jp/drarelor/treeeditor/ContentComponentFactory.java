/*
 * Creates the content and metadata-column components placed in a TreeNodePanel, and releases them
 * through dispose when they are no longer needed.
 */
package jp.drarelor.treeeditor;

import javax.swing.JComponent;

/**
 * TreeNodePanel に置く内容とメタデータのコンポーネントを作ります。
 */
public interface ContentComponentFactory {

	public JComponent create(TreeNodePanel nodePanel, boolean editable, boolean textEditable);

	public JComponent createMetadata(TreeNodePanel nodePanel, int metadataIndex, boolean editable, boolean textEditable);

	public void dispose(JComponent comp);
}

/*
 * Undoable replacement of the text in one metadata column of a node: run snapshots the node's
 * metadata array and installs a new Metadata that keeps the old editable flag, and revert restores
 * the snapshot and the old caret.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * メタデータ列のテキストの変更です。
 */
public class ChangeMetadataTextOp extends AbstractOp {

    private TreeEditorPanel panel;

    private SingleNodeOpContext context;

    private int index;

    private String newText;

    private int newCaret;

    private int oldCaret;

    private Metadata[] oldMetadatas;

    public ChangeMetadataTextOp(TreeEditorPanel panel, TreeNode node, int index, String newText, int newCaret, String oldText, int oldCaret) {
        if (index < 0 || newText == null || oldText == null)
            throw new IllegalArgumentException();
        this.panel = panel;
        this.context = new SingleNodeOpContext(panel, node);
        this.index = index;
        this.newText = newText;
        this.newCaret = newCaret;
        this.oldCaret = oldCaret;
    }

    @Override
    protected void run(boolean redo) {
        TreeNode node = context.getCurrent();
        // The snapshot is retaken on every run, so each undo restores the state just before the
        // latest execution.
        oldMetadatas = node.getMetadatas().clone();
        Metadata metadata = new Metadata(newText);
        metadata.setTextEditable(node.getMetadata(index).isTextEditable());
        node.setMetadata(index, metadata);
        // Only a redo moves focus and caret; the first execution leaves them as they are.
        if (redo)
            focus(node, newCaret);
    }

    @Override
    protected void revert() {
        TreeNode node = context.getCurrent();
        node.setMetadatas(oldMetadatas);
        focus(node, oldCaret);
    }

    /**
     * The node is always focused in the context, but the caret is set only when the panel, its
     * node panel and a JTextArea for this column all exist.
     */
    private void focus(TreeNode node, final int caret) {
        context.setFocusedNode(node);
        if (panel == null)
            return;
        TreeNodePanel nodePanel = panel.getPanel(node);
        if (nodePanel == null)
            return;
        JComponent comp = nodePanel.getMetadataComponent(index);
        if (!(comp instanceof JTextArea))
            return;
        final JTextArea area = (JTextArea) comp;
        TreeEditorPanel.invokeEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                area.requestFocus();
                // Clamped to the text length: caret 10 in a 6-character text lands at 6.
                area.setCaretPosition(Math.min(caret, area.getDocument().getLength()));
            }
        }, false);
    }
}

/*
 * Undoable split of a text node at a caret offset. Run keeps the text before the offset in the
 * node and puts the rest in a new node inserted after it through CreateNodeOp.insertNext. Revert
 * removes that node and restores the full text. finishExecute delays the completion handler until
 * the new node gains focus.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードの本文をキャレット位置で分け、後半を新しい次のノードにします (mode 0)。
 * 新しいノードがフォーカスを得たときに完了します。
 */
public class DivideNodeOp extends AbstractOp {

    private SingleNodeOpContext context;

    private int caretPos;

    private String oldText;

    private TreeNode newNode;

    public static boolean isDividable(TreeNode node, int mode) {
        return node != null && mode == 0 && node.getContent() == null && node.isTextEditable();
    }

    public DivideNodeOp(TreeEditorPanel panel, TreeNode node, int mode, int caretPos) {
        if (!isDividable(node, mode))
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(panel, node);
        this.caretPos = caretPos;
    }

    @Override
    protected void finishExecute(OnFinishHandler handler) {
        // With no handler there is nothing to wait for, so no focus listener is registered.
        if (handler != null)
            context.notifyWhenFocusGained(this, newNode, handler);
    }

    @Override
    protected void run(boolean redo) {
        TreeNode node = context.getCurrent();
        oldText = node.getText();
        // Clamps the caret into the text. With "abc", caret 5 becomes 3 and leaves an empty new
        // node, and -1 becomes 0.
        int pos = Math.max(0, Math.min(caretPos, oldText.length()));
        // The new node and its tail text are made only on the first run, and redo reinserts that
        // same node.
        if (newNode == null) {
            newNode = context.createNewNode();
            newNode.setText(oldText.substring(pos));
        }
        node.setText(oldText.substring(0, pos));
        CreateNodeOp.insertNext(node, newNode);
        focus(context, newNode, 0);
    }

    @Override
    protected void revert() {
        TreeNode node = context.getCurrent();
        newNode.getParent().remove(newNode);
        node.setText(oldText);
        // The caret goes back to caretPos exactly as passed to the constructor.
        focus(context, node, caretPos);
    }
}

/*
 * Undoable edit of a node's body text that also keeps caret offsets. Run and revert both go
 * through set, which writes the text to the node the context resolves and, when asked, moves focus
 * and the caret there through focus.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノード本文の変更です。
 */
public class ChangeTextOp extends AbstractOp {

    private SingleNodeOpContext context;

    private String newText;

    private int newCaret;

    private String oldText;

    private int oldCaret;

    public ChangeTextOp(TreeEditorPanel panel, TreeNode node, String newText, int newCaret, String oldText, int oldCaret) {
        if (newText == null || oldText == null)
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(panel, node);
        this.newText = newText;
        this.newCaret = newCaret;
        this.oldText = oldText;
        this.oldCaret = oldCaret;
    }

    @Override
    protected void run(boolean redo) {
        // 最初の実行は入力中のテキストエリアから来るので、フォーカスは動かさない
        set(newText, newCaret, redo);
    }

    @Override
    protected void revert() {
        set(oldText, oldCaret, true);
    }

    /**
     * Looks the node up through the context on each call instead of holding a reference to it.
     */
    private void set(String text, int caret, boolean focus) {
        TreeNode node = context.getCurrent();
        node.setText(text);
        if (focus)
            focus(context, node, caret);
    }
}

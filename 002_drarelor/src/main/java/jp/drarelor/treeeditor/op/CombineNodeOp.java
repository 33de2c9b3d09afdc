/*
 * Undoable merge of a text node with its next sibling. isCombinable checks that both are plain
 * text nodes. Run appends the sibling's text and children to the node and detaches the sibling but
 * keeps it. Revert hands the moved children back and reinserts the sibling. The values saved in
 * run (sibling, old text, moved-child count) are what revert relies on, so revert must follow its
 * run.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードに次の兄弟ノードを結合します。本文をつなぎ、その子ノードを末尾に引き取ります。
 * mode 0 (末尾での Delete) はノードに、mode 1 (次のノード先頭での BackSpace) は結合点にキャレットを置きます。
 */
public class CombineNodeOp extends AbstractOp {

    private SingleNodeOpContext context;

    private int mode;

    private String oldText;

    private TreeNode next;

    private int movedChildren;

    public static boolean isCombinable(TreeNode node) {
        if (node == null || node.getParent() == null)
            return false;
        TreeNode parent = node.getParent();
        int index = parent.indexOf(node);
        // A last child has no next sibling to merge with.
        if (index + 1 >= parent.getChildrenCount())
            return false;
        return isText(node) && isText(parent.getChild(index + 1));
    }

    private static boolean isText(TreeNode node) {
        // Only nodes with no content object and with editable text count as text.
        return node.getContent() == null && node.isTextEditable();
    }

    public CombineNodeOp(TreeEditorPanel panel, TreeNode node, int mode) {
        if (!isCombinable(node))
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(panel, node);
        this.mode = mode;
    }

    @Override
    protected void run(boolean redo) {
        TreeNode node = context.getCurrent();
        TreeNode parent = node.getParent();
        next = parent.getChild(parent.indexOf(node) + 1);
        oldText = node.getText();
        // The count is taken before the move so revert can find these children as the node's last
        // movedChildren children.
        movedChildren = next.getChildrenCount();

        node.setText(oldText + next.getText());
        // Always takes child 0 and appends it, so order is kept: sibling children [a, b] end up as
        // the node's last two children, a then b.
        while (next.getChildrenCount() > 0) {
            TreeNode child = next.getChild(0);
            next.remove(child);
            node.add(child);
        }
        parent.remove(next);
        // The caret lands at the join point, the old text length: "ab" merged with "cd" puts it at
        // 2, just before "c".
        focus(context, node, oldText.length());
    }

    @Override
    protected void revert() {
        TreeNode node = context.getCurrent();
        TreeNode parent = node.getParent();
        // Example: a node with 3 children absorbed 2 and now has 5, so start is 3. Each pass takes
        // child 3, and the two return to next in their old order.
        int start = node.getChildrenCount() - movedChildren;
        while (node.getChildrenCount() > start) {
            TreeNode child = node.getChild(start);
            node.remove(child);
            next.add(child);
        }
        // next goes back right after the node, where run found it.
        parent.add(parent.indexOf(node) + 1, next);
        node.setText(oldText);
        // Mode 1 puts the caret at the start of the restored sibling. Any other mode puts it at
        // the end of the node's old text.
        if (mode == 1)
            focus(context, next, 0);
        else
            focus(context, node, oldText.length());
    }
}

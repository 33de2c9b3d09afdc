/*
 * Undoable insert of an empty node of a given node type, placed after a node or as the first child
 * of a root. Run creates the node only on its first call and reuses it on redo. insertNext does
 * the placement, which DivideNodeOp also uses. Revert detaches the node and refocuses the original
 * one.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 空のノードを追加します (mode 0: ノードの次の兄弟、根なら最初の子)。
 */
public class CreateNodeOp extends AbstractOp {

    private SingleNodeOpContext context;

    private String nodeType;

    private TreeNode newNode;

    public static boolean isAddible(TreeNode node, int mode) {
        return node != null && mode == 0;
    }

    public CreateNodeOp(TreeEditorPanel panel, TreeNode node, int mode, String nodeType) {
        if (!isAddible(node, mode) || nodeType == null)
            throw new IllegalArgumentException();
        this.context = new SingleNodeOpContext(panel, node);
        this.nodeType = nodeType;
    }

    @Override
    protected void run(boolean redo) {
        // Creating the node only once means redo reinserts the same instance that revert removed.
        if (newNode == null) {
            newNode = context.createNewNode();
            newNode.setNodeType(nodeType);
        }
        insertNext(context.getCurrent(), newNode);
        context.setFocusedNode(newNode);
    }

    @Override
    protected void revert() {
        newNode.getParent().remove(newNode);
        context.setFocusedNode(context.getCurrent());
    }

    /**
     * Inserts newNode after node with node's type, or as the first child of a root.
     */
    static void insertNext(TreeNode node, TreeNode newNode) {
        TreeNode parent = node.getParent();
        if (parent != null) {
            // A non-root node gets its new sibling through the parent's insert, with no type set
            // here.
            parent.insert(node, newNode);
            return;
        }
        int type = TreeNodeUtil.getChildType(node);
        // A root has no siblings, so the new node becomes its first child.
        node.add(0, newNode);
        // A negative child type leaves the new node's type as created.
        if (type >= 0)
            newNode.setType(type);
    }
}

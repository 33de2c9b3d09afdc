package jp.drarelor.treeeditor.op;

import java.awt.Point;
import java.awt.Rectangle;

import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * Operation Utils.
 *
 */
public abstract class OpUtils {

    /**
     * Get the tree node path of a node.
     * @param node a tree node
     * @return Root tree node path for a root node, otherwise a sub tree node path built on the parent's path.
     */
    public static TreeNodePath getPath(TreeNode node) {
        // The path is built from the root down, and each level stores the node's index within its
        // parent. Recursion goes as deep as the node is in the tree.
        TreeNode parentNode = node.getParent();
        if (parentNode == null) {
            return new RootTreeNodePath(node);
        } else {
            // The index is read now, so the path matches the tree as it is at this call.
            int index = parentNode.indexOf(node);
            TreeNodePath parent = getPath(parentNode);
            return new SubTreeNodePath(parent, index);
        }
    }

    /**
     * Get paths of nodes.
     * @param nodes nodes
     * @return all paths
     */
    public static TreeNodePath[] getPath(TreeNode[] nodes) {
        TreeNodePath[] paths = new TreeNodePath[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            paths[i] = getPath(nodes[i]);
        }
        return paths;
    }

    /**
     * Retrieve nodes from paths.
     * @param paths paths
     * @return nodes
     */
    public static TreeNode[] getNodes(TreeNodePath[] paths) {
        TreeNode[] nodes = new TreeNode[paths.length];
        for (int i = 0; i < paths.length; i++) {
            nodes[i] = paths[i].getNode();
        }
        return nodes;
    }

    /**
     * Focus on the target node.
     * @param panel a panel to have the target node
     * @param targetNode the node
     * @return <code>true</code> if the node is successfully got focus
     */
    public static boolean setFocusedNode(TreeEditorPanel panel, TreeNode targetNode) {
        // Without a panel there is nothing to focus, and this counts as success.
        if (panel == null) {
            return true;
        }
        panel.setFocusedNode(targetNode, true);
        TreeNodePanel nodePanel = panel.getPanel(targetNode);
        if (nodePanel == null) {
            return false;
        }
        // The focus request above may not have taken effect yet. In that case no scrolling happens
        // and false is returned.
        if (nodePanel.hasFocusGained()) {
            // The rectangle starts at the panel's own origin and has its full size, so the whole
            // node panel is scrolled into view.
            nodePanel.scrollRectToVisible(new Rectangle(new Point(0, 0), nodePanel.getBounds().getSize()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sort nodes for up or down moves.
     * @param nodes nodes to sort
     * @param position up or down
     * @return sorted nodes
     * @throws IllegalArgumentException thrown if nodes is <code>null</code>.
     */
    public static TreeNode[] sortNodesForMoveOp(TreeNode[] nodes, int position) {
        if (nodes == null) {
            throw new IllegalArgumentException();
        }
        // Any other position returns the same array instance, not a copy.
        if (position != ControlLabel.DOWN && position != ControlLabel.UP) {
            return nodes;
        }

        // Both UP and DOWN reverse the order, e.g. [a, b, c] becomes [c, b, a].
        TreeNode[] ret = new TreeNode[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            ret[ret.length - i - 1] = nodes[i];
        }
        return ret;
    }
}

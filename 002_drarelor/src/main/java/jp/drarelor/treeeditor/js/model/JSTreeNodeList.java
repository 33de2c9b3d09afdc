/*
 * Script list over an array of nodes: the length is the array's length, and each index access
 * wraps that node in a new JSTreeNode of the given window and model.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSWindow;

/**
 * A fixed list of nodes (e.g. the selected nodes) seen from scripts.
 */
public class JSTreeNodeList extends JSChildNodes<JSComponent<TreeNode>> {
    private static final long serialVersionUID = 1L;

    private JSWindow owner;
    private TreeEditorModel model;
    private TreeNode[] nodes;

    public JSTreeNodeList(JSWindow owner, TreeEditorModel model, TreeNode[] nodes) {
        super(owner.getScope());
        if (model == null || nodes == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.model = model;
        // Stored as passed without a copy, so the list reads the array's current elements.
        this.nodes = nodes;
    }

    @Override
    protected int getLength() {
        return nodes.length;
    }

    @Override
    protected JSComponent<TreeNode> item(int index) {
        return new JSTreeNode(owner, model, nodes[index]);
    }
}

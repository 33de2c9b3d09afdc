package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * Makes the panel of a node editable or read-only. The panel is looked up again on do and undo.
 */
public class SetPanelEditableOp extends SetNodeValueOp<Boolean> {
    private ToplevelObject owner;

    public SetPanelEditableOp(ToplevelObject owner, TreeNode node, boolean editable) {
        super(node, editable);
        if (owner == null)
            throw new IllegalArgumentException();
        this.owner = owner;
    }

    @Override
    protected Boolean get(TreeNode node) {
        TreeNodePanel panel = owner.getPanelByNode(node);
        // only scripts change it and a new panel starts editable, so a read-only node text means the default
        return panel == null || !node.isTextEditable() || panel.isTextEditable();
    }

    @Override
    protected void set(TreeNode node, Boolean value) {
        TreeNodePanel panel = owner.getPanelByNode(node);
        if (panel != null)
            panel.setPanelEditable(value);
    }
}

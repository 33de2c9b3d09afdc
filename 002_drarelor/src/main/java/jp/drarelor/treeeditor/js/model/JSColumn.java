/*
 * Reads and writes the text of one metadata cell of a node; a text change replaces the cell with a
 * new Metadata that keeps the old editable flag and runs as an undoable op of the owner.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * One metadata column of a node.
 */
public class JSColumn {
    private ToplevelObject owner;
    private TreeNode node;
    private int index;

    public JSColumn(ToplevelObject owner, TreeNode node, int index) {
        if (owner == null || node == null || index < 0)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.node = node;
        this.index = index;
    }

    public String getText() {
        return node.getMetadata(index).getText();
    }

    public void setText(String text) {
        if (text == null)
            throw new IllegalArgumentException();
        Metadata metadata = new Metadata();
        metadata.setText(text);
        // The editable flag is copied from the current cell so that a text change leaves it as it
        // was.
        metadata.setTextEditable(node.getMetadata(index).isTextEditable());
        owner.getOwnerOp().executeAndAddOperation(new SetMetadataOp(node, index, metadata));
    }

    public boolean isTextEditable() {
        return node.getMetadata(index).isTextEditable();
    }

    /** Replaces one cell; undo restores the whole previous array (the cell may not have existed). */
    private static class SetMetadataOp extends SetNodeValueOp<Metadata[]> {
        private int index;
        private Metadata metadata;

        public SetMetadataOp(TreeNode node, int index, Metadata metadata) {
            super(node, null);
            this.index = index;
            this.metadata = metadata;
        }

        @Override
        protected Metadata[] get(TreeNode node) {
            // Cloned so the array kept for undo is a separate copy of the cells as they were
            // before the change.
            return node.getMetadatas().clone();
        }

        @Override
        protected void set(TreeNode node, Metadata[] value) {
            // The op is built with a null value, so do takes this branch and writes only the one
            // cell, while undo passes the saved array and restores every cell.
            if (value == null)
                node.setMetadata(index, metadata);
            else
                node.setMetadatas(value);
        }
    }
}

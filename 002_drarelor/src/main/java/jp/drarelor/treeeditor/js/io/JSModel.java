package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.js.IJSDocument;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Scriptable;

/**
 * A pseudo document that a load callback fills; its nodes belong to <code>refModel</code>.
 */
public abstract class JSModel implements IJSDocument {
    protected ToplevelObject owner;
    protected TreeEditorModel refModel;

    public JSModel(ToplevelObject owner, TreeEditorModel refModel) {
        if (owner == null || refModel == null)
            throw new IllegalArgumentException();
        this.owner = new PseudoOwner(owner);
        this.refModel = refModel;
    }

    /** The nodes are in no open document: their edits run at once but are not recorded for undo. */
    private static class PseudoOwner implements ToplevelObject {
        private ToplevelObject owner;
        private CompositeOp op = new CompositeOp();

        public PseudoOwner(ToplevelObject owner) {
            this.owner = owner;
        }

        @Override
        public Scriptable getScope() {
            return owner.getScope();
        }

        @Override
        public CompositeOp getOwnerOp() {
            return op;
        }

        @Override
        public FileManager getFileManager() {
            return owner.getFileManager();
        }

        @Override
        public TreeNodePanel getPanelByNode(TreeNode node) {
            return null;
        }
    }
}

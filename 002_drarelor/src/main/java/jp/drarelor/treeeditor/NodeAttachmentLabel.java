/*
 * Wraps an attachment label as a focusable row in the tree editor, tying it to one TreeNode and
 * the editor panel that owns that node's row. Selection state is kept locally and drawn over the
 * label by the panel's selection renderer each time it paints. The inner key adapter turns keys
 * into editor operations (create, indent, outdent, remove) and runs them through the shared
 * TreeEditorContext. It also steps focus to the neighbouring line's content component. The label
 * has no text caret, so caret positioning calls do nothing.
 */
package jp.drarelor.treeeditor;

import java.awt.Graphics;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.attachment.AttachmentLabel;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

public class NodeAttachmentLabel extends AttachmentLabel implements FocusableContentComponent {

    private static final long serialVersionUID = 1L;

    private TreeEditorContext context;
    private TreeEditorPanel parentPanel;
    private TreeNode node;
    /**
     * Null until the first setSelection call; paint hands whatever is stored here, null included,
     * to the selection renderer.
     */
    private SelectionElement currentSelection;
    private boolean editable;

    public NodeAttachmentLabel(TreeEditorContext context, TreeNodePanel panel, TreeNode node, boolean editable) {
        super(context, panel, node);
        this.context = context;
        // Only the owning TreeEditorPanel is kept, not the row panel passed in; later lookups go
        // back through it by node.
        this.parentPanel = panel.getTreeEditorPanel();
        this.node = node;
        this.currentSelection = null;
        this.editable = editable;
    }

    public TreeEditorKeyAdapter<NodeAttachmentLabel> createKeyAdapter() {
        return new AttachmentLabelKeyAdapter(parentPanel, node, this);
    }


	@Override
	public int getIndentWidth() {
        // The row panel is looked up again on every call rather than cached, and an indent of 0 is
        // reported when the panel has no row registered for this node.
        TreeNodePanel nodePanel = parentPanel.getPanel(node);
        if (nodePanel == null) {
            return 0;
        }
        return nodePanel.getIndentWidth();
	}

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Runs after super.paint so the selection mark is drawn on top of the attachment content,
        // sized to the label's current bounds.
        parentPanel.getSelectionRenderer().render(g, this.getSize(), currentSelection);
    }

    @Override
    public void setSelection(SelectionElement selection) {
        this.currentSelection = selection;
        // Repaint is requested so the new selection is shown at the next paint.
        repaint();
    }

	@Override
	public TreeNode getNode() {
		return node;
	}


	@Override
	public void setCaretX(int cursorX, int direction) {
	}


	@Override
	public void setCaretY(int cursorY, int direction) {
	}


	@Override
	public TransferableTypeSelector createTypeSelector() {
		return new DefaultTransferableTypeSelector(parentPanel);
	}



	@Override
	public boolean isEditable() {
		return editable;
	}



	private class AttachmentLabelKeyAdapter extends TreeEditorKeyAdapter<NodeAttachmentLabel> {
        public AttachmentLabelKeyAdapter(TreeEditorPanel panel, TreeNode node, NodeAttachmentLabel component) {
            super(panel, node, component);
        }

		/**
		 * Returns 0 for every direction, whatever the key.
		 */
		@Override
		protected int acceptMoving(int direction) {
			return 0;
		}

        @Override
        protected void doEnter(boolean withAlt) {
            // Alt+Enter does nothing here; plain Enter asks CreateNodeOp with position 0 and this
            // node's own node type, and only runs the op when isAddible(node, 0) allows it.
            if (!withAlt) {
                TreeNode node = getNode();
                TreeEditorPanel panel = getPanel();
                if (!CreateNodeOp.isAddible(node, 0)) return;

                // 空のノードを追加する
                CreateNodeOp op = new CreateNodeOp(panel, node, 0, node.getNodeType());
                NodeAttachmentLabel.this.context.execute(op);
            }
        }

        @Override
        protected void doTab(boolean withShift) {
            TreeNode node = getNode();
            TreeEditorPanel panel = getPanel();
            // Tab without Shift tries MoveRightNodeOp, Shift+Tab tries MoveLeftNodeOp; in both
            // cases the key is a no-op when isMovable rejects the node.
            if (!withShift) {
                if (!MoveRightNodeOp.isMovable(node)) return;

                // 右に移動する
                MoveRightNodeOp op = new MoveRightNodeOp(panel, node);
                NodeAttachmentLabel.this.context.execute(op);
            } else {
                if (!MoveLeftNodeOp.isMovable(node)) return;

                // 左に移動する
                MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);
                NodeAttachmentLabel.this.context.execute(op);
            }
        }

        @Override
        protected boolean doBackSpace() {
            // Backspace and Delete share removeNode, so both remove the whole node and return the
            // same handled flag.
            return removeNode();
        }

        @Override
        protected boolean doDelete() {
            return removeNode();
        }

        @Override
        protected void doAllDelete() {
            // The node is placed in the context's copy slot together with the owning frame and the
            // model's data store before removeNode runs. While this happens the node is still
            // attached, and the copy is made even when removeNode later declines to remove it.
            TreeNode[] nodes = new TreeNode[] { NodeAttachmentLabel.this.node };
            NodeAttachmentLabel.this.context.setCopyNode(TreeEditorFrame.getFrame(NodeAttachmentLabel.this.parentPanel), nodes, NodeAttachmentLabel.this.parentPanel.getModel().getDataStore());
            removeNode();
        }

        @Override
        protected JComponent getComponentRelative(int direction, boolean includeChild) {
            // 上下の行のノードのコンポーネントを返す
            TreeNode node = getNode();
            TreeEditorPanel panel = getPanel();
            TreeNode retNode = null;
            // Any direction other than top or bottom leaves retNode null, so the method returns
            // null and no focus target is offered.
            if (direction == DIRECTION_TOP) {

                retNode = TreeNodeUtil.movePrevLineNode(node, includeChild);
            } else if (direction == DIRECTION_BOTTOM) {
                retNode = TreeNodeUtil.moveNextLineNode(node, includeChild);
            }
            if (retNode == null) return null;
            // The neighbouring line's row panel is looked up by node and its content component
            // becomes the focus target.
            return panel.getPanel(retNode).getContentComponent();
        }

        private boolean removeNode() {
            TreeNode parent = NodeAttachmentLabel.this.node.getParent();
            // A node with no parent (the root) is never removed, and false is returned so the key
            // is reported as not handled.
            if (parent == null) return false;

            TreeEditorPanel panel = getPanel();
            // The context used here comes from the frame found for the panel, not from the label's
            // own context field.
            TreeEditorContext context = TreeEditorFrame.getFrame(panel).getContext();
            TreeNode[] nodes = new TreeNode[] { NodeAttachmentLabel.this.node };
            if (RemoveNodeOp.isRemovable(panel, nodes)) {
                // The caret is moved to the end of the previous position before the op runs, while
                // this node is still in the tree.
                setPreviousEndOfCaret();
                RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
                context.execute(op);
            }
            // True is returned whenever the node has a parent, even if isRemovable refused and
            // nothing was deleted.
            return true;
        }

    }

}

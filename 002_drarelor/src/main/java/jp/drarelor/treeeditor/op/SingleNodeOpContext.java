package jp.drarelor.treeeditor.op;

import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.notify.Notify;
import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.notify.TreeNodeNotify;

/**
 * Context for operations on a tree node.
 *
 */
public class SingleNodeOpContext {
    private TreeEditorPanel panel;
    /**
     * The node is kept as a path, so getCurrent resolves it through the path on each call.
     */
    private TreeNodePath nodePath;


    /**
     * Constructor.
     * @param panel the context panel
     * @param node working node
     */
    public SingleNodeOpContext(TreeEditorPanel panel, TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        this.panel = panel;
        nodePath = OpUtils.getPath(node);
    }

    /**
     * Create a node in the context.
     * @return new tree node
     */
    public TreeNode createNewNode() {
        // Without a panel, the current node creates the new node. Otherwise the panel's model
        // does.
        if (panel == null) {
            return nodePath.getNode().createNewNode();
        } else {
            return panel.getModel().createNewNode();
        }
    }

    /**
     * Get current node.
     * @return current node
     */
    public TreeNode getCurrent() {
        return nodePath.getNode();
    }

    /**
     * Throws IllegalStateException when the current node has no parent, i.e. it is a root.
     */
    public TreeNode getParent() {
        TreeNode parent = nodePath.getNode().getParent();
        if (parent == null) {
            throw new IllegalStateException();
        }
        return parent;
    }

    /**
     * Focus a node.
     * @param targetNode target node
     * @return <code>true</code> if the node is successfully got focus
     */
    public boolean setFocusedNode(TreeNode targetNode) {
        return OpUtils.setFocusedNode(panel, targetNode);
    }

    /**
     * Set the caret position on a node.
     * @param targetNode target node
     * @param position caret position.
     */
    public void setCaretPosition(TreeNode targetNode, int position) {
        if (targetNode == null) {
            throw new IllegalArgumentException();
        }
        // Without a panel, the caret request is silently ignored.
        if (panel == null) {
            return;
        }
        // The caret is set later by CaretPositionSetter. It looks up the node panel only when it
        // runs.
        TreeEditorPanel.invokeEventDispatchThread(new CaretPositionSetter(targetNode, position), false);
    }

    /**
     * Get caret position on a node.
     * @param targetNode target node
     * @return caret position or default position if the caret position is unable to get.
     */
    public int getCaretPosition(TreeNode targetNode, int defaultPosition) {
        if (targetNode == null) {
            throw new IllegalArgumentException();
        }
        // Each missing piece (panel, node panel, text area) falls back to defaultPosition.
        if (panel == null) {
            return defaultPosition;
        }
        TreeNodePanel nodePanel = panel.getPanel(targetNode);
        if (nodePanel == null) {
            return defaultPosition;
        }
        JTextArea textArea = nodePanel.getTextArea();
        if (textArea == null) {
            return defaultPosition;
        }
        return textArea.getCaretPosition();
    }

    /**
     * Invoke a listener when the target node has got a focus.
     * It might invokes immediately if the node has focus.
     * @param source Requester
     * @param targetNode targer node
     * @param handler a handler to be called on finished
     * @throws IllegalArgumentException Thrown if any parameters are <code>null</code>.
     */
    public void notifyWhenFocusGained(final Operation source, final TreeNode targetNode, final Operation.OnFinishHandler handler) {
        if (source == null || targetNode == null || handler == null) {
            throw new IllegalArgumentException();
        }
        // Without a panel, the handler runs at once on the calling thread.
        if (panel == null) {
            handler.finished(source);
            return;
        }

        TreeNodePanel nodePanel = panel.getPanel(targetNode);
        // If the node already has focus, no focus notify may come, so the handler is called here
        // instead of waiting.
        if (nodePanel != null && nodePanel.hasFocusGained()) {
            handler.finished(source);
            return;
        }

        // The handler is registered for one notify: the first focus notify for targetNode.
        panel.addOneTimeNotifyHandler(new NotifyPattern() {
            @Override
            public boolean match(Notify notify) {
                if (notify == null) {
                    throw new IllegalArgumentException();
                }

                if (!(notify instanceof TreeNodePanel.SetTreeNodePanelFocusNotify)) {
                    return false;
                }
                // This cast relies on SetTreeNodePanelFocusNotify being a TreeNodeNotify.
                // Otherwise it throws ClassCastException.
                TreeNodeNotify nodeNotify = (TreeNodeNotify)notify;

                // Nodes are compared by identity, not equals.
                if (nodeNotify.getTarget() == targetNode) {
                    return true;
                } else {
                    return false;
                }
            }
        },
        new NotifyHandler(){
            @Override
            public void run(Notify notify) {
                if (notify == null) {
                    throw new IllegalArgumentException();
                }
                handler.finished(source);
            }
        });
    }

    /**
     * Non-static so run can reach the enclosing panel. It is only created when panel is non-null.
     */
    private class CaretPositionSetter implements Runnable {
        private TreeNode targetNode;
        private int position;

        public CaretPositionSetter(TreeNode targetNode, int position) {
            if (targetNode == null) {
                throw new IllegalArgumentException();
            }
            this.targetNode = targetNode;
            this.position = position;
        }

        @Override
        public void run() {
            TreeNodePanel nodePanel = panel.getPanel(targetNode);
            // If the node has no panel or text area by the time this runs, the caret is left
            // unchanged.
            if (nodePanel == null) {
                return;
            }
            JTextArea textArea = nodePanel.getTextArea();
            if (textArea == null) {
                return;
            }
            textArea.setCaretPosition(position);
        }
    }
}

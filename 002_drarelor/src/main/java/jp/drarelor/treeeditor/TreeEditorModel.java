package jp.drarelor.treeeditor;

import java.io.IOException;
import java.util.ArrayList;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.DependsModelPath;
import jp.drarelor.treeeditor.io.ModelPath;

public class TreeEditorModel {


    private TreeNode rootNode;
    private DocumentStyle style;
    private DataStore dataStore;
    private SelectionModel selectionModel;
    private ArrayList<TreeEditorModelListener> listeners;

    /**
     * Set only by changePath after a successful walk; null until then.
     */
    private ModelPath currentFilePath;

    public TreeEditorModel(TreeNode rootNode, DataStore dataStore) {
        this(rootNode, DocumentStyle.getDefault(), dataStore);
    }

    public TreeEditorModel(TreeNode rootNode, DocumentStyle style,
            DataStore dataStore) {
        this.rootNode = rootNode;
        this.style = style;
        this.dataStore = dataStore;

        this.selectionModel = null;
        listeners = new ArrayList<TreeEditorModelListener>();
        currentFilePath = null;
    }
    
    /**
     * Releases the data store once; later calls do nothing, and getDataStore then returns null.
     */
    public void dispose() {
        if (dataStore != null) {
            dataStore.dispose();
            dataStore = null;
        }
    }

    /**
     * The list keeps duplicates, so a listener added twice is notified twice, and remove drops one
     * occurrence per call.
     */
    public void addTreeEditorModelListener(TreeEditorModelListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }

        listeners.add(l);
    }

    public void removeTreeEditorModelListener(TreeEditorModelListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }

        listeners.remove(l);
    }

    /**
     * The root acts as the node factory; the style's default node, if there is one, supplies the
     * look copied onto the new node, which always starts unselected.
     */
    public TreeNode createNewNode() {
        TreeNode styleNode = null;
        if (style != null) {
            styleNode = style.getDefaultStyle();
        }
        
        TreeNode newNode = rootNode.createNewNode();
        if (styleNode != null) {
            TreeNodeUtil.copyTreeNodeStyle(styleNode, newNode);
        }
        newNode.setSelected(false);
        
        return newNode;
    }

    public TreeNode getRootNode() {
        return rootNode;
    }

    public DocumentStyle getStyle() {
        return style;
    }
    
    public DataStore getDataStore() {
        return dataStore;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }
    
    /**
     * Compares by identity, so listeners hear only of a real change; null is accepted.
     */
    public void setSelectionModel(SelectionModel model) {
        if (selectionModel == model) {
            return;
        }
        
        selectionModel = model;
    
        notifySelectionModelChanged(model);
    }

    public void changePath(TreeEditorContext context, ModelPath path)
            throws IOException {
        if (context == null || path == null) {
            throw new IllegalArgumentException();
        }

        // If any content throws, the exception leaves before currentFilePath is set, so the
        // previous path stays.
        changePath(context, rootNode, path);

        currentFilePath = path;
    }

    public ModelPath getCurrentFilePath() {
        return currentFilePath;
    }
    
    /**
     * Returns -1 when the node is not found under the root.
     */
    public int getLineNumber(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        Counter<Integer> counter = getCount(node, rootNode);
        if (counter.getFound() == null) {
            return -1;
        } else {
            return counter.getFound().intValue();
        }
    }
    
    /**
     * Returns null for a negative number or one past the last node.
     */
    public TreeNode findNode(int lineNumber) {
        Counter<TreeNode> counter = getCount(lineNumber, rootNode);
        if (counter.getFound() == null) {
            return null;
        } else return counter.getFound();
        
    }

    private void notifySelectionModelChanged(SelectionModel selectionModel) {
        for (int i=0; i < listeners.size(); i++) {
            TreeEditorModelListener l = listeners.get(i);
            l.selectionModelChanged(this, selectionModel);
        }
    }

    /**
     * Visits a node before its children, in child index order.
     */
    private void changePath(TreeEditorContext context, TreeNode node,
            ModelPath path) throws IOException {
        if (context == null || node == null || path == null) {
            throw new IllegalArgumentException();
        }

        RichContent content = node.getContent();
        if (content != null && content instanceof DependsModelPath) {
            ((DependsModelPath) content).changePath(context, this, path, node);
        }
        
        for (int i=0; i < node.getChildrenCount(); i++) {
            changePath(context, node.getChild(i), path);
        }
    }

    /**
     * Returns the size of traverse's subtree and the target's line relative to traverse, or null
     * if it is absent; once found, callers read only the line. Example: a root with children A
     * (child A1) and B. A's subtree counts 2, so B lands at 1 + 2 = 3, after root 0, A 1 and A1 2.
     */
    private Counter<Integer> getCount(TreeNode node, TreeNode traverse) {
        if (node == null || traverse == null) {
            throw new IllegalArgumentException();
        }

        if (node.equals(traverse)) {
            return new Counter<Integer>(0, 0);
        }
        
        int total = 1;
        for (int i=0; i < traverse.getChildrenCount(); i++) {
            TreeNode child = traverse.getChild(i);
            Counter<Integer> childCounter = getCount(node, child);
            // Taken before adding the child's size, this is the line of the child itself relative
            // to traverse.
            int offset = total;
            total += childCounter.getCount();
            if (childCounter.getFound() == null) {
                continue;
            }
            
            return new Counter<Integer>(total,
                    childCounter.getFound().intValue() + offset);
        }

        return new Counter<Integer>(total, null);

    }

    /**
     * Subtracts the lines used by this node and earlier subtrees before descending, and the target
     * is where the remainder reaches 0. In the tree above, 3 becomes 2 in A and 1 in A1 and
     * misses; then 3 - 3 = 0 at B.
     */
    private Counter<TreeNode> getCount(int lineNumber, TreeNode traverse) {
        if (traverse == null) {
            throw new IllegalArgumentException();
        }
        if (lineNumber == 0) {
            return new Counter<TreeNode>(0, traverse);
        }

        int total = 1;
        for (int i=0; i < traverse.getChildrenCount(); i++) {
            TreeNode child = traverse.getChild(i);
            Counter<TreeNode> childCounter = getCount(lineNumber - total, child);
            total += childCounter.getCount();
            if (childCounter.getFound() == null) {
                continue;
            }

            return new Counter<TreeNode>(total, childCounter.getFound());
        }

        return new Counter<TreeNode>(total, null);
    }

    /**
     * Pairs a subtree size with a search result; found is null when the target is not in the
     * subtree.
     */
    private class Counter <T> {
        private int count;
        private T found;
        
        public Counter(int count, T found) {
            this.count = count;
            this.found = found;
        }

        public int getCount() {
            return count;
        }

        public T getFound() {
            return found;
        }
    }
}

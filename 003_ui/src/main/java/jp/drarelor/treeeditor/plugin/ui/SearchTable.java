/*
 * Shows a SearchResult in a single-selection JTable and links row selection back to the tree
 * editor. Row heights are worked out again each time the result reports an update, and a row is
 * taller when its item or category has an image. Selecting a row that holds a SearchItem expands
 * the node's ancestors, focuses the node if it has a panel, and scrolls the row into view.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * Renders the result by JTable.<br>
 */
public class SearchTable extends JTable implements SearchResultListener {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;
    /** 標準の高さ */
    private static final int DEFAULT_ROW_HEIGHT = 16;
    /** 画像の高さ */
    private static final int IMAGE_ROW_HEIGHT = 128;
    /** 呼び出し元のツリーエディタのパネル */
    private TreeEditorPanel editorPanel;
    
    /**
     * 検索結果から作成する.<br>
     *
     * @param editorPanel 呼び出し元のツリーエディタのパネル
     * @param result 表示する検索結果
     */
    public SearchTable(TreeEditorPanel editorPanel, SearchResult result) {
        super();
        if (editorPanel == null || result == null) {
            throw new IllegalArgumentException();
        }
        
        this.editorPanel = editorPanel;
        // Model, column model and renderer are set before contentUpdated, because the heights are
        // read from this model; the first call sizes the current rows and the listener keeps them
        // in step afterwards.
        setModel(new SearchResultTableModel(result));
        setColumnModel(new SearchResultColumnModel());
        setDefaultRenderer(Object.class, new SearchResultRenderer());
        contentUpdated(result);
        result.addSearchResultListener(this);
        
        getSelectionModel().addListSelectionListener(new SelectionListenerImpl());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public void contentUpdated(SearchResult source) {
        TableModel model = getModel();
        try {
            // Column 1 holds the row's object, and a null size only checks whether an image
            // exists; for example, an image node's row gets 128 pixels and a text-only row gets
            // 16.
            for (int i = 0; i < model.getRowCount(); i++) {
                // サムネイルが取得できるかを調べて高さを決めておく
                Object nodeObj = model.getValueAt(i, 1);
                int height = DEFAULT_ROW_HEIGHT;
                if (nodeObj instanceof SearchItem) {
                    SearchItem item = (SearchItem) nodeObj;
                    if (item.getImage(this, null) != null) {
                        height = IMAGE_ROW_HEIGHT;
                    }
                } else if (nodeObj instanceof SearchCategory) {
                    SearchCategory category = (SearchCategory) nodeObj;
                    if (category.getImage(this, null) != null) {
                        height = IMAGE_ROW_HEIGHT;
                    }
                }
                setRowHeight(i, height);
            }
        } catch (IOException e) {
            new ExceptionDialog(e).show();
        } catch (InterruptedException e) {
            new ExceptionDialog(e).show();
        }
    }
    
    /**
     * 行が選択されたときのイベントリスナ.<br>
     */
    private class SelectionListenerImpl implements ListSelectionListener {
        public SelectionListenerImpl() {
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            int rowIndex = getSelectedRow();
            // getSelectedRow gives -1 when the selection is cleared, and then nothing happens.
            if (rowIndex < 0) {
                return;
            }
            
            selectItem(rowIndex);
            // The last argument makes the rectangle include cell spacing, so the whole row is
            // scrolled into view.
            Rectangle rc = getCellRect(rowIndex, 0, true);
            scrollRectToVisible(rc);
        }
    }
    
    /**
     * 行を選択したときに呼び出される処理.<br>
     * @param row 選択された行のインデックス
     */
    private void selectItem(int row) {
        if (row < 0) {
            return;
        }
        
        TableModel model = getModel();
        Object nodeObj = model.getValueAt(row, 1);
        
        // Category rows and any other objects lead to no node, so selecting them does nothing.
        if (!(nodeObj instanceof SearchItem)) {
            return;
        }
        SearchItem item = (SearchItem) nodeObj;
        TreeNode node = item.getTreeNode();
        // Ancestors are expanded first so the node can have a panel; if it still has none, focus
        // is skipped.
        expandNode(node);
        TreeNodePanel panel = editorPanel.getPanel(node);
        if (panel == null) {
            return;
        }
        
        editorPanel.setFocusedNode(node, true);
    }

    /**
     * ノードとその親要素を再帰的に展開する.<br>
     * @param node 展開するノード
     */
    private void expandNode(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        // ルートは展開しない
        if (node.getParent() == null) {
            // Recursion stops at the node without a parent; for root > A > B, expandNode(B)
            // reaches root and returns, then A and then B are expanded, top down.
            return;
        }
        
        expandNode(node.getParent());
        node.setExpand(true);
    }
}

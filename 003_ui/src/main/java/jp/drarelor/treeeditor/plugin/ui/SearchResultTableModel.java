/*
 * Presents a SearchResult as a two-column Swing table model. It registers itself as the result's
 * listener, so every added row and every clear fires a full data-changed event to the table.
 */
package jp.drarelor.treeeditor.plugin.ui;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a search result: column 0 is the line number, column 1 the SearchItem or SearchCategory.<br>
 */
public class SearchResultTableModel extends AbstractTableModel implements SearchResultListener {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;
    /** Shown result */
    private SearchResult result;

    public SearchResultTableModel(SearchResult result) {
        if (result == null) {
            throw new IllegalArgumentException();
        }
        this.result = result;
        result.addSearchResultListener(this);
    }

    @Override
    public int getRowCount() {
        return result.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object row = result.getRow(rowIndex);
        if (columnIndex == 1) {
            return row;
        }
        // Category rows have no line number, so column 0 is null for them. Items give their number
        // as an Integer.
        return row instanceof SearchItem ? Integer.valueOf(((SearchItem) row).getNumber()) : null;
    }

    @Override
    public void contentUpdated(SearchResult source) {
        // Any change, even one appended row, refreshes the whole table.
        fireTableDataChanged();
    }
}

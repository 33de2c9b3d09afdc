package jp.drarelor.treeeditor.plugin.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a search: categories and items in row order.<br>
 * Listeners are notified in the order they were added.
 */
public class SearchResult {
    /** Rows: SearchCategory or SearchItem */
    private List<Object> rows = new ArrayList<Object>();
    /** Listeners */
    private List<SearchResultListener> listeners = new ArrayList<SearchResultListener>();

    public SearchResult() {
    }

    public void addCategory(SearchCategory category) {
        if (category == null) {
            throw new IllegalArgumentException();
        }
        rows.add(category);
        fireContentUpdated();
    }

    public void addItem(SearchItem item) {
        if (item == null) {
            throw new IllegalArgumentException();
        }
        rows.add(item);
        fireContentUpdated();
    }

    public void clear() {
        rows.clear();
        fireContentUpdated();
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Returns the SearchCategory or SearchItem of the row. */
    public Object getRow(int index) {
        return rows.get(index);
    }

    public void addSearchResultListener(SearchResultListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }
        listeners.add(l);
    }

    private void fireContentUpdated() {
        for (SearchResultListener l : new ArrayList<SearchResultListener>(listeners)) {
            l.contentUpdated(this);
        }
    }
}

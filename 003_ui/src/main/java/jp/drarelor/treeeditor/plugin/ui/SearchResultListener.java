package jp.drarelor.treeeditor.plugin.ui;

/**
 * Listener notified when a search result changes.<br>
 */
public interface SearchResultListener {
    void contentUpdated(SearchResult source);
}

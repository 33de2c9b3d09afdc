/*
 * Non-text node content whose data lives in DataStores; it can be copied or imported from one
 * store into another and is disposed against its store.
 */
package jp.drarelor.treeeditor;

import java.io.IOException;

/**
 * ノードが持つテキスト以外の内容です。データ本体は DataStore に名前で保持します。
 */
public interface RichContent {

	public RichContent copyContent(DataStore sourceStore, DataStore destStore) throws IOException;

	public RichContent importContent(TreeNode context, DataStore sourceStore, DataStore destStore) throws IOException;

	public void dispose(DataStore dataStore);
}

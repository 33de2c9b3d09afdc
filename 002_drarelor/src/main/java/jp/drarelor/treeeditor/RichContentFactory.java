/*
 * Creates a RichContent in the given store from arbitrary values; creation may fail with
 * IOException.
 */
package jp.drarelor.treeeditor;

import java.io.IOException;

public interface RichContentFactory {

	public RichContent create(DataStore context, Object... values) throws IOException;
}

/*
 * Builds a model from a location, reporting progress and warnings through the given status.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;

public interface ModelLoader extends ModelIO {

	public TreeEditorModel load(ModelLocation location, FileManager fileManager, DataStore dataStore, ModelStatus status) throws IOException;
}

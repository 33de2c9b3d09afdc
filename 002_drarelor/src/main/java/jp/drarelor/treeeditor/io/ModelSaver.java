/*
 * Writes a model to a location, reporting progress and warnings through the status.
 */
package jp.drarelor.treeeditor.io;

import java.io.IOException;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;

public interface ModelSaver extends ModelIO {

	public void save(ModelLocation location, FileManager fileManager, TreeEditorModel model, ModelStatus status) throws IOException;
}

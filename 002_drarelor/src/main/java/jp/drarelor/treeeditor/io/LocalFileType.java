/*
 * Base for a local file format: subclasses supply the filter and the loadFile and saveFile bodies.
 * This class exposes them as a ModelLoader and a ModelSaver that accept only FileModelLocation.
 * The confirm methods check readability or writability and show an error dialog when that check
 * fails.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;

/**
 * ローカルファイルの形式です。ModelTypeManager に登録すると、
 * getLocalFilter() が受け付けるファイルの読み書きに使われます。
 */
public abstract class LocalFileType {

	/**
	 * Each instance creates one loader and one saver, so getLoader and getSaver return the same
	 * objects on every call.
	 */
	private final ModelLoader loader = new ModelLoader() {
		@Override
		public boolean showConfirmDialog(TreeEditorFrame parent, ModelLocation location) {
			return showLoadConfirmDialog(parent, toFile(location));
		}

		@Override
		public TreeEditorModel load(ModelLocation location, FileManager fileManager, DataStore dataStore, ModelStatus status) throws IOException {
			return loadFile(toFile(location), fileManager, dataStore, status);
		}
	};

	private final ModelSaver saver = new ModelSaver() {
		@Override
		public boolean showConfirmDialog(TreeEditorFrame parent, ModelLocation location) {
			return showSaveConfirmDialog(parent, toFile(location));
		}

		@Override
		public void save(ModelLocation location, FileManager fileManager, TreeEditorModel model, ModelStatus status) throws IOException {
			saveFile(toFile(location), fileManager, model, status);
		}
	};

	public ModelLoader getLoader() {
		return loader;
	}

	public ModelSaver getSaver() {
		return saver;
	}

	public abstract LocalFileFilter getLocalFilter();

	protected abstract TreeEditorModel loadFile(File path, FileManager fileManager, DataStore dataStore, ModelStatus status) throws IOException;

	protected abstract void saveFile(File path, FileManager fileManager, TreeEditorModel model, ModelStatus status) throws IOException;

	protected boolean showLoadConfirmDialog(TreeEditorFrame ownerFrame, File path) {
		// Loading needs an existing, readable regular file; a directory fails here.
		if (path.isFile() && path.canRead())
			return true;
		JOptionPane.showMessageDialog(ownerFrame, path + " を読み込めません。", "開く", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	protected boolean showSaveConfirmDialog(TreeEditorFrame ownerFrame, File path) {
		// A path that does not exist yet is accepted; only an existing file that cannot be written
		// is refused.
		if (!path.exists() || path.canWrite())
			return true;
		JOptionPane.showMessageDialog(ownerFrame, path + " に書き込めません。", "保存", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	private static File toFile(ModelLocation location) {
		// Any other kind of ModelLocation raises IllegalArgumentException, so this loader and
		// saver work only with local files.
		if (!(location instanceof FileModelLocation))
			throw new IllegalArgumentException();
		return ((FileModelLocation)location).getFile();
	}
}

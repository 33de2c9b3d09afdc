/*
 * Registry of local file formats that picks a loader or saver for a path by asking each registered
 * type's filter in registration order. The first match wins, and no match gives null. The list is
 * guarded by the manager's lock, and getFileTypes hands out a copy. createDefault registers only
 * the built-in ZteFileType, whose filter and naming come from TreeNodeDataManager.
 */
package jp.drarelor.treeeditor.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * ファイル形式の一覧です。パスから、その形式の読み込み・保存を選びます。
 */
public class ModelTypeManager {

	/**
	 * 標準の .zte 形式を登録したものを作ります。
	 */
	public static ModelTypeManager createDefault() {
		ModelTypeManager manager = new ModelTypeManager();
		manager.register(new ZteFileType());
		return manager;
	}

	private List<LocalFileType> types = new ArrayList<LocalFileType>();

	public synchronized void register(LocalFileType type) {
		if (type == null)
			throw new IllegalArgumentException();
		// Duplicates are not checked, so registering a type twice leaves two entries, and
		// unregister removes only the first.
		types.add(type);
	}

	public synchronized void unregister(LocalFileType type) {
		types.remove(type);
	}

	public synchronized List<LocalFileType> getFileTypes() {
		return new ArrayList<LocalFileType>(types);
	}

	public ModelLoader getLoader(String path) {
		LocalFileType type = findType(path);
		return type == null ? null : type.getLoader();
	}

	public ModelSaver getSaver(String path) {
		LocalFileType type = findType(path);
		return type == null ? null : type.getSaver();
	}

	public ModelLocation getLocation(String path) throws IOException {
		if (path == null)
			throw new IllegalArgumentException();
		// The canonical form resolves ".." and links, so two spellings of one file give equal
		// locations; this step can throw IOException.
		return new FileModelLocation(new File(path).getCanonicalFile());
	}

	private synchronized LocalFileType findType(String path) {
		if (path == null)
			return null;
		File file = new File(path);
		for (LocalFileType type : types) {
			if (type.getLocalFilter().accept(file))
				return type;
		}
		return null;
	}

	// 標準のドキュメント形式 (.zte)
	private static class ZteFileType extends LocalFileType implements LocalFileFilter {

		@Override
		public LocalFileFilter getLocalFilter() {
			// The type is its own filter, so accept, getDescription and normalize below are the
			// filter methods.
			return this;
		}

		@Override
		protected TreeEditorModel loadFile(File path, FileManager fileManager, DataStore dataStore, ModelStatus status) throws IOException {
			return TreeNodeDataManager.load(fileManager, path.getPath(), dataStore, status);
		}

		@Override
		protected void saveFile(File path, FileManager fileManager, TreeEditorModel model, ModelStatus status) throws IOException {
			TreeNodeDataManager.save(model, path.getPath(), status);
		}

		@Override
		public boolean accept(File file) {
			return TreeNodeDataManager.isZip(file.getName());
		}

		@Override
		public String getDescription() {
			return "Beitel ドキュメント (*" + TreeNodeDataManager.EXT_ZIP + ")";
		}

		@Override
		public String normalize(String path) {
			// Paths already recognised keep their form; any other path gets EXT_ZIP appended, so
			// "notes" becomes "notes" followed by that extension.
			return TreeNodeDataManager.isZip(path) ? path : path + TreeNodeDataManager.EXT_ZIP;
		}
	}
}

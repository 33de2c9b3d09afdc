/*
 * Bean for an image pasted into a node. It holds the original file name, the name of its bytes in
 * a DataStore, and an optional fixed size and trim rectangle. The constructor stores the bytes,
 * while getInputStream, copyContent and dispose go through the stored name. The static copyData is
 * shared with AttachedContent.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/** ノードに貼られた画像. XMLEncoderで保存されるためJavaBeanとする。 */
public class ImageContent implements RichContent {

	private String filename;
	private String data;		// DataStore上の名前
	private Dimension size;
	private Rectangle trim;

	public ImageContent() {
	}

	public ImageContent(DataStore dataStore, String filename, InputStream in) throws IOException {
		if (dataStore == null || filename == null || in == null)
			throw new IllegalArgumentException();
		this.filename = filename;
		this.data = dataStore.save(filename, in);
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public Rectangle getTrim() {
		return trim;
	}

	public void setTrim(Rectangle trim) {
		this.trim = trim;
	}

	public InputStream getInputStream(DataStore dataStore) throws IOException {
		if (dataStore == null)
			throw new IllegalArgumentException();
		return dataStore.load(data);
	}

	public RichContent copyContent(DataStore sourceStore, DataStore destStore) throws IOException {
		if (sourceStore == null || destStore == null)
			throw new IllegalArgumentException();
		ImageContent c = new ImageContent();
		c.filename = filename;
		c.data = copyData(sourceStore, destStore, data);
		// Size and trim are shared, not duplicated, so changing the Dimension or Rectangle in
		// place would affect both objects.
		c.size = size;
		c.trim = trim;
		return c;
	}

	public RichContent importContent(TreeNode context, DataStore sourceStore, DataStore destStore) throws IOException {
		return copyContent(sourceStore, destStore);
	}

	public void dispose(DataStore dataStore) {
		dataStore.remove(data);
	}

	/** データを別のDataStoreへ写し、写し先での名前を返す。 */
	public static String copyData(DataStore sourceStore, DataStore destStore, String name) throws IOException {
		// A null name gives null, so an absent entry stays absent in the copy.
		if (name == null)
			return null;
		InputStream in = sourceStore.load(name);
		try {
			// The same name is offered to destStore, but the caller keeps the name that save
			// returns, which may differ. The source stream goes to TreeNodeDataManager.close even
			// when save throws.
			return destStore.save(name, in);
		} finally {
			TreeNodeDataManager.close(in);
		}
	}
}

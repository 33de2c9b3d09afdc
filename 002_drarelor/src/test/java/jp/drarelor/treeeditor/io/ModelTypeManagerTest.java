/*
 * Saves a small tree with a collapsed node, one metadata value and a custom style through the
 * saver chosen for a .zte path. It loads the tree back with the matching loader and checks that
 * each value returns. It also checks that a .txt path has no loader and that a .zte file holding
 * plain text fails to load.
 */
package jp.drarelor.treeeditor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.action.DefaultModelStatus;
import jp.drarelor.treeeditor.config.DocumentStyle;

public class ModelTypeManagerTest {

	/**
	 * Both fields come from fresh defaults for each test instance.
	 */
	private final FileManager fileManager = new TreeEditorContext().getSystemFileManager();
	private final ModelTypeManager manager = ModelTypeManager.createDefault();

	@Test
	public void saveAndOpenZte() throws IOException {
		TreeNode root = new TreeNode("root");
		TreeNode child = new TreeNode("child");
		TreeNode grandChild = new TreeNode("grand child");
		root.add(child);
		child.add(grandChild);
		// The collapsed state must survive the round trip.
		child.setExpand(false);
		// Only index 1 is set. After loading, index 0 reads back as empty text.
		grandChild.setMetadata(1, new Metadata("due"));
		DocumentStyle style = new DocumentStyle();
		MetadataDef def = new MetadataDef();
		def.setName("期限");
		def.setWidth(80);
		// A non-ASCII name and width 80, to show both come back unchanged.
		style.addMetadataDef(def);
		style.setNodeContentWidth(420);

		// Passing null text leaves the temp file empty. Saver and loader are both picked from the
		// path.
		String path = tempFile("doc.zte", null).getPath();
		manager.getSaver(path).save(manager.getLocation(path), fileManager,
				new TreeEditorModel(root, style, new DefaultDataStore(fileManager)), status());
		TreeEditorModel loaded = load(path);

		TreeNode loadedChild = loaded.getRootNode().getChild(0);
		assertEquals("child", loadedChild.getText());
		assertFalse(loadedChild.isExpand());
		assertEquals("grand child", loadedChild.getChild(0).getText());
		assertEquals("due", loadedChild.getChild(0).getMetadata(1).getText());
		assertEquals("", loadedChild.getChild(0).getMetadata(0).getText());
		assertEquals("期限", loaded.getStyle().getMetadataDefs()[0].getName());
		assertEquals(80, loaded.getStyle().getMetadataDefs()[0].getWidth());
		assertEquals(420, loaded.getStyle().getNodeContentWidth());
	}

	@Test(expected = IOException.class)
	public void openingNonDocumentFails() throws IOException {
		// No loader exists for a .txt path. A .zte file holding plain text does get a loader but
		// must fail with IOException.
		assertNull(manager.getLoader("notes.txt"));
		load(tempFile("notes.zte", "just some text").getPath());
	}

	/**
	 * Loads into a new DefaultDataStore with the loader picked from the path.
	 */
	private TreeEditorModel load(String path) throws IOException {
		return manager.getLoader(path).load(manager.getLocation(path), fileManager,
				new DefaultDataStore(fileManager), status());
	}

	private static DefaultModelStatus status() {
		return new DefaultModelStatus(new NullTaskStatus());
	}

	/**
	 * name is passed as createTempFile's suffix, so the file ends in it, e.g. "...doc.zte". Text,
	 * when given, is written with the platform's default encoding.
	 */
	private static File tempFile(String name, String text) throws IOException {
		File file = File.createTempFile("beitel", name);
		file.deleteOnExit();
		if (text != null) {
			FileWriter writer = new FileWriter(file);
			writer.write(text);
			writer.close();
		}
		return file;
	}
}

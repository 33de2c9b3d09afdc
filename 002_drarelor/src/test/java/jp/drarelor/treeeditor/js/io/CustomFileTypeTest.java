/*
 * Uses the file types of a test frame's context to save a small tree as .txt and read it back. A
 * second test passes a .txt path to TreeEditor.main and inspects the window it opens. Each test
 * gets its own frame, disposed afterwards.
 */
package jp.drarelor.treeeditor.js.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TestFrame;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.action.DefaultModelStatus;
import jp.drarelor.treeeditor.io.FileModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The example app's "Text outline (*.txt)" type, as the program loads apps/example into each window. */
public class CustomFileTypeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TreeEditorFrame frame;

	@Before
	public void setUp() throws Exception {
		frame = TestFrame.create();
	}

	@After
	public void tearDown() {
		TestFrame.dispose(frame);
	}

	@Test
	public void exampleTypeSavesAndLoadsOutline() throws Exception {
		TreeNode root = new TreeNode("r");
		TreeNode a = new TreeNode("a");
		a.add(new TreeNode("a1"));
		root.add(a);
		root.add(new TreeNode("b"));
		// The frame's own context is used, so the .txt type that comes with the window is
		// available.
		FileManager fm = frame.getContext().getSystemFileManager();
		File file = new File(tmp.getRoot(), "doc.txt");
		ModelTypeManager types = frame.getContext().getModelTypeManager();
		types.getSaver(file.getPath()).save(new FileModelLocation(file), fm,
				new TreeEditorModel(root, new DefaultDataStore(fm)), new DefaultModelStatus(new NullTaskStatus()));
		// One line per node, indented one tab per level below the root, each line ending in a
		// newline.
		assertEquals("r\n\ta\n\t\ta1\n\tb\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		TreeEditorModel loaded = types.getLoader(file.getPath()).load(new FileModelLocation(file), fm,
				new DefaultDataStore(fm), new DefaultModelStatus(new NullTaskStatus()));
		// outline compares only texts and nesting.
		assertEquals(outline(root), outline(loaded.getRootNode()));
	}

	@Test
	public void commandLineOpensAppFileType() throws Exception {
		File file = tmp.newFile("in.txt");
		Files.write(file.toPath(), "Plan\n\tone\n\t\ttwo\n\tthree\n".getBytes(StandardCharsets.UTF_8));
		// main opens the file, and the frame holding it is then looked up by its canonical file
		// location.
		TreeEditor.main(new String[] { file.getPath() });
		TreeEditorFrame opened = TreeEditor.getOpenedFrame(frame, new FileModelLocation(file.getCanonicalFile()));
		try {
			// The root Plan holds one and three, and two sits under one.
			assertEquals("Plan(one(two())three())", outline(opened.getRootNode()));
		} finally {
			// The opened frame is disposed even if the check fails. The setUp frame is disposed in
			// tearDown.
			TestFrame.dispose(opened);
		}
	}

	/**
	 * Writes the node's text, then its children inside parentheses, so a leaf ends in "()" and
	 * "a(a1())" is a with one leaf a1.
	 */
	private static String outline(TreeNode node) {
		StringBuilder s = new StringBuilder(node.getText()).append('(');
		for (int i = 0; i < node.getChildrenCount(); i++)
			s.append(outline(node.getChild(i)));
		return s.append(')').toString();
	}
}

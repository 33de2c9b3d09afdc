/*
 * Builds a minimal app folder (package.properties and main.js) in a temp folder and attaches it to
 * a test window. One test checks that all edits a script makes at startup undo as one step. The
 * other checks that detaching and reattaching leaves one event handler and one entry in the
 * frame's app list.
 */
package jp.drarelor.treeeditor.js;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.TestFrame;
import jp.drarelor.treeeditor.TreeEditorFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppJSStartupTest {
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
	public void scriptEditsUndoAsOneStep() throws Exception {
		// The script appends two nodes, and a single undo must remove both.
		AppJSStartup app = app("var r = document.rootNode;\n"
				+ "r.appendChild(document.createTreeNode('a'));\n"
				+ "r.appendChild(document.createTreeNode('b'));\n");
		int before = frame.getRootNode().getChildrenCount();
		app.attach(frame);
		assertEquals(before + 2, frame.getRootNode().getChildrenCount());
		frame.getContext().undo();
		assertEquals(before, frame.getRootNode().getChildrenCount());
	}

	@Test
	public void reloadLeavesOneHandler() throws Exception {
		List<String> calls = new ArrayList<String>();
		AppJSStartup app = app("window.onselect = function (e) { calls.add(e.type); };\n");
		app.attach(frame);
		// The handler looks up calls only when it runs, so putting it after attach is enough.
		app.getJSRunner().put("calls", calls);
		app.detach(frame, JSApp.DetachMode.AS_NEEDED);
		app.attach(frame);
		// Given again after reattaching, so calls is there whichever runner serves the handler.
		app.getJSRunner().put("calls", calls);
		// A handler left over from the first attach would add a second entry here.
		frame.selectionChanged(frame.getTreeEditorPanel());
		assertEquals(1, calls.size());
		int active = 0;
		// Counts this app in the frame's list, which must hold it once.
		for (JSApp a : frame.getApplications())
			if (a == app)
				active++;
		assertEquals(1, active);
	}

	/**
	 * Each call makes a fresh folder with id test.app, version 1, and the script as main.js. The
	 * properties are written in ISO-8859-1 and the script in UTF-8.
	 */
	private AppJSStartup app(String script) throws IOException {
		File dir = tmp.newFolder("app");
		Files.write(new File(dir, "package.properties").toPath(),
				"package.id=test.app\npackage.version=1\n".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(new File(dir, "main.js").toPath(), script.getBytes(StandardCharsets.UTF_8));
		return new AppJSStartup(dir);
	}

}

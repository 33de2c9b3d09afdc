package jp.drarelor.treeeditor.js.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TestFrame;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.action.DefaultModelStatus;
import jp.drarelor.treeeditor.io.FileModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.js.AppJSStartup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomFileTypeTest {
	/** A plain text outline: one node a line, one tab per level. */
	private static final String SCRIPT = "var ft = window.formatManager.createFileType('Outline (*.otl)', '.otl');\n"
			+ "ft.saveCallback = function (ctx) {\n"
			+ "  var out = '';\n"
			+ "  (function walk(n, tabs) {\n"
			+ "    var c = n.childNodes;\n"
			+ "    for (var i = 0; i < c.length; i++) { out += tabs + c[i].text + '\\n'; walk(c[i], tabs + '\\t'); }\n"
			+ "  })(ctx.rootNode, '');\n"
			+ "  ctx.writeText(out);\n"
			+ "};\n"
			+ "ft.loadCallback = function (ctx) {\n"
			+ "  var m = ctx.createModel(), stack = [m.createTreeNode('')];\n"
			+ "  String(ctx.readText()).split('\\n').forEach(function (line) {\n"
			+ "    if (line == '') return;\n"
			+ "    var d = line.match(/^\\t*/)[0].length, n = m.createTreeNode(line.substring(d));\n"
			+ "    stack[d].appendChild(n);\n"
			+ "    stack[d + 1] = n;\n"
			+ "  });\n"
			+ "  m.rootNode = stack[0];\n"
			+ "};\n"
			+ "window.formatManager.addFileType(ft);\n";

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
	public void scriptTypeSavesAndLoadsOutline() throws Exception {
		File dir = tmp.newFolder("app");
		Files.write(new File(dir, "package.properties").toPath(),
				"package.id=test.outline\npackage.version=1\n".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(new File(dir, "main.js").toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
		new AppJSStartup(dir).attach(frame);

		TreeNode root = new TreeNode();
		TreeNode a = new TreeNode("a");
		a.add(new TreeNode("a1"));
		root.add(a);
		root.add(new TreeNode("b"));
		FileManager fm = frame.getContext().getSystemFileManager();
		File file = new File(tmp.getRoot(), "doc.otl");
		ModelTypeManager types = frame.getContext().getModelTypeManager();
		types.getSaver(file.getPath()).save(new FileModelLocation(file), fm,
				new TreeEditorModel(root, new DefaultDataStore(fm)), new DefaultModelStatus(new NullTaskStatus()));
		assertEquals("a\n\ta1\nb\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		TreeEditorModel loaded = types.getLoader(file.getPath()).load(new FileModelLocation(file), fm,
				new DefaultDataStore(fm), new DefaultModelStatus(new NullTaskStatus()));
		assertEquals(outline(root), outline(loaded.getRootNode()));
	}

	private static String outline(TreeNode node) {
		StringBuilder s = new StringBuilder(node.getText()).append('(');
		for (int i = 0; i < node.getChildrenCount(); i++)
			s.append(outline(node.getChild(i)));
		return s.append(')').toString();
	}
}

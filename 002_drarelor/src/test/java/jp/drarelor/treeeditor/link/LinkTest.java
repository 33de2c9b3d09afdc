/*
 * Checks links held in LinkedContent. A link to a node keeps pointing at it through edits, save
 * and load, and copy and paste. A relative file link resolves against the document's folder and is
 * rewritten when the document is saved elsewhere. URL schemes pick the resolver. The manager turns
 * a model and node into a URL and picks thumbnail factories, and changePath on content or model
 * re-resolves links.
 */
package jp.drarelor.treeeditor.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.NodeLinkTextLabel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.io.FilePath;
import jp.drarelor.treeeditor.io.Link;

public class LinkTest {

	/**
	 * One context for all tests. Its manager builds node URLs and chooses thumbnail factories.
	 */
	private final TreeEditorContext context = new TreeEditorContext();
	private final LinkResolverManager manager = context.getLinkResolverManager();

	@Test
	public void nodeLinkSurvivesEditsAndSaveOpen() throws IOException {
		DataStore store = new DefaultDataStore(context.getSystemFileManager());
		TreeNode root = new TreeNode("root");
		TreeNode target = new TreeNode("target");
		root.add(new TreeNode("a"));
		root.add(target);
		TreeEditorModel model = new TreeEditorModel(root, store);

		// 未保存のドキュメントへ、TransferableNodeと同じ手順でリンクを貼る
		Link link = new Link(manager.getURL(model, target));
		// A text summary of the target, made as for a paste, becomes the content's stored text.
		TargetText summary = ((TextThumbnailFactory) manager.getThumbnailFactory(link)).createSummary(context, model, link, true);
		TreeNode linkNode = new TreeNode();
		// The factory takes an Object array: the URL, the summary as UTF-8 bytes, 0L, true, null
		// and the TEXT thumbnail type.
		LinkedContent content = (LinkedContent) linkNode.getRichContentFactory(LinkedContent.class).create(store,
				new Object[] { link.getUrl(), new ByteArrayInputStream(summary.getText().getBytes("utf-8")), 0L, true, null, LinkedContent.ThumbnailType.TEXT });
		// changePath resolves the URL to the target node, which getNode then returns.
		content.changePath(context, model, model.getCurrentFilePath(), linkNode);
		linkNode.setContent(content);
		root.add(linkNode);
		assertSame(target, content.getNode());
		// The label shows the target's text.
		assertEquals("target", NodeLinkTextLabel.getTextFrom(store, linkNode));

		// 木を編集すると行番号は変わるが、更新の確認時と保存時のchangePathで付け直される
		root.add(0, new TreeNode("inserted"));
		// Inserting at 0 moves target down one row. getLastModified re-resolves the link and
		// rewrites its URL to match getURL again.
		manager.getLastModified(context, model, new Link(content.getUrl()), content);
		assertEquals(manager.getURL(model, target), content.getUrl());
		// A further edit under a, and this time changePath on the model brings the URL up to date.
		root.getChild(1).add(new TreeNode("child of a"));
		model.changePath(context, FilePath.getPath(new File(tempDir(), "doc.zte").getPath()));
		assertEquals(manager.getURL(model, target), content.getUrl());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TreeNodeDataManager.save(model, out, new NullTaskStatus());
		TreeEditorModel loaded = TreeNodeDataManager.load(context.getSystemFileManager(), null,
				new ByteArrayInputStream(out.toByteArray()), new DefaultDataStore(context.getSystemFileManager()), new NullTaskStatus());
		// The loaded model gets the same path as before the save, then the link is checked against
		// the loaded nodes.
		loaded.changePath(context, FilePath.getPath(new File(tempDir(), "doc.zte").getPath()));
		// The root's children are now inserted, a, target and the link, so the link is at 3 and
		// target at 2.
		TreeNode loadedLink = loaded.getRootNode().getChild(3);
		assertSame(loaded.getRootNode().getChild(2), ((LinkedContent) loadedLink.getContent()).getNode());
		assertEquals("target", NodeLinkTextLabel.getTextFrom(loaded.getDataStore(), loadedLink));
	}

	@Test
	public void copiedNodeLinkStillPointsAtTheTarget() throws IOException {
		DataStore store = new DefaultDataStore(context.getSystemFileManager());
		TreeNode root = new TreeNode("root");
		TreeNode target = new TreeNode("target");
		root.add(target);
		TreeEditorModel model = new TreeEditorModel(root, store);
		TreeNode linkNode = new TreeNode();
		LinkedContent content = (LinkedContent) linkNode.getRichContentFactory(LinkedContent.class).create(store,
				new Object[] { manager.getURL(model, target), new ByteArrayInputStream(new byte[0]), 0L, true, null, LinkedContent.ThumbnailType.TEXT });
		content.changePath(context, model, null, linkNode);
		linkNode.setContent(content);
		root.add(linkNode);
		root.add(0, new TreeNode("inserted"));	// 保存前なので、URLの行番号は古いまま

		// TransferableNodeのコピーと貼り付けと同じ手順: copyNode, XML, importNode
		TreeNode container = new TreeNode();
		// The clipboard copy is built in one store, then saved and loaded as XML.
		container.add(linkNode.copyNode(store, store, new NullTaskStatus()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TreeNodeDataManager.save(new TreeEditorModel(container, store), out, new NullTaskStatus());
		TreeNode clip = TreeNodeDataManager.load(context.getSystemFileManager(), null,
				new ByteArrayInputStream(out.toByteArray()), store, new NullTaskStatus()).getRootNode();
		// importNode adds the clip's children into root's document. The pasted link must still
		// find the same target object despite its old row number.
		TreeNode pasted = root.importNode(clip, store, store, new NullTaskStatus()).getChild(0);
		assertSame(target, ((LinkedContent) pasted.getContent()).getNode());
	}

	@Test
	public void relativeFileLinkResolvesAgainstTheDocumentFolder() throws IOException {
		// Two separate temp folders, and the picture is written only into dir1.
		File dir1 = tempDir();
		File dir2 = tempDir();
		writePng(new File(dir1, "pic.png"));
		TreeEditorModel model = new TreeEditorModel(new TreeNode("root"), new DefaultDataStore(context.getSystemFileManager()));
		model.changePath(context, FilePath.getPath(new File(dir1, "doc.zte").getPath()));

		LinkedContent content = new LinkedContent();	// 読み込まれた直後の形（absoluteUrlは保存されない）
		content.setUrl("file:pic.png");
		// Resolving file:pic.png against dir1/doc.zte gives dir1/pic.png as the absolute URL.
		content.changePath(context, model, FilePath.getPath(new File(dir1, "doc.zte").getPath()), null);
		assertEquals(new File(dir1, "pic.png"), new File(java.net.URI.create(content.getAbsoluteUrl())));
		// The factory gets both the relative and the absolute URL and returns the 10-pixel-wide
		// PNG.
		TargetImage image = ((ImageThumbnailFactory) manager.getThumbnailFactory(new Link(content.getUrl(), content.getAbsoluteUrl())))
				.createThumbnail(context, model, new Link(content.getUrl(), content.getAbsoluteUrl()), true);
		assertTrue(image.isValid());
		assertEquals(10, ImageIO.read(image.open()).getWidth());

		// フォルダごと移動したドキュメントを開くと、移動先のフォルダで解決される
		LinkedContent moved = new LinkedContent();
		moved.setUrl("file:pic.png");
		// The same relative URL resolved under dir2 points at dir2/pic.png, which was never
		// written, so the thumbnail is invalid.
		moved.changePath(context, model, FilePath.getPath(new File(dir2, "doc.zte").getPath()), null);
		assertEquals(new File(dir2, "pic.png"), new File(java.net.URI.create(moved.getAbsoluteUrl())));
		assertFalse(((ImageThumbnailFactory) manager.getThumbnailFactory(new Link(moved.getUrl(), moved.getAbsoluteUrl())))
				.createThumbnail(context, model, new Link(moved.getUrl(), moved.getAbsoluteUrl()), true).isValid());

		// 開いているドキュメントを別の場所へ保存すると、同じファイルを指すよう相対パスを直す
		content.changePath(context, model, FilePath.getPath(new File(dir2, "doc.zte").getPath()), null);
		// dir1 and dir2 share a parent, so from dir2 the picture is reached by going up one level
		// and then into dir1.
		assertEquals("file:../" + dir1.getName() + "/pic.png", content.getUrl());
	}

	@Test
	public void urlPatternsChooseTheResolver() {
		// node: and http(s) links in any letter case give text thumbnails. file: links, absolute
		// or relative with an absolute form, give image thumbnails.
		assertTrue(manager.getThumbnailFactory(new Link("node:///3")) instanceof TextThumbnailFactory);
		assertTrue(manager.getThumbnailFactory(new Link("file:///tmp/a.pdf")) instanceof ImageThumbnailFactory);
		assertTrue(manager.getThumbnailFactory(new Link("file:docs/a.pdf", "file:/tmp/docs/a.pdf")) instanceof ImageThumbnailFactory);
		assertTrue(manager.getThumbnailFactory(new Link("http://example.com/")) instanceof TextThumbnailFactory);
		assertTrue(manager.getThumbnailFactory(new Link("HTTPS://example.com/")) instanceof TextThumbnailFactory);
		assertTrue(manager.isEnable(new Link("file:///dummy", "file:///dummy")));	// 貼り付けダイアログのA/R
		// A mailto link is not enabled, and ftp gets no factory.
		assertFalse(manager.isEnable(new Link("mailto:someone@example.com")));
		assertNull(manager.getThumbnailFactory(new Link("ftp://example.com/")));
	}

	/**
	 * A new temp folder on each call, marked for deletion on exit, which only works if it is empty
	 * by then.
	 */
	private static File tempDir() throws IOException {
		File dir = Files.createTempDirectory("beitel-link").toFile();
		dir.deleteOnExit();
		return dir;
	}

	/**
	 * Writes a 10x10 PNG, which is the width the relative-link test checks.
	 */
	private static void writePng(File file) throws IOException {
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", file);
		file.deleteOnExit();
	}
}

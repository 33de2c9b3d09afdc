/*
 * Checks that three kinds of node content survive a save, a load into a new store, and a copy back
 * into the first store. The three are a picture from an in-memory image, an attached file, and a
 * PNG image with its own display size. A second test checks that SetContentOp swaps in edited file
 * bytes and that undo restores the old content.
 */
package jp.drarelor.treeeditor.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.image.ImageContent;

public class AttachedContentTest {

	/**
	 * Taken from a fresh context and shared by both tests.
	 */
	private final FileManager fileManager = new TreeEditorContext().getSystemFileManager();

	@Test
	public void pictureAndAttachmentSurviveSaveOpenAndCopy() throws IOException {
		DataStore store = new DefaultDataStore(fileManager);
		TreeNode root = new TreeNode("root");
		TreeNode picture = new TreeNode();
		// loadImage turns a 300x150 image into attached content with a thumbnail, stored in store.
		picture.setContent(TreeNodeDataManager.loadImage(root, new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), fileManager, store, new NullTaskStatus()));
		File file = File.createTempFile("notes", ".xyz");
		file.deleteOnExit();
		// Three bytes under an unknown extension, so the attachment gets a placeholder thumbnail.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		TreeNode attachment = new TreeNode();
		attachment.setContent(TreeNodeDataManager.loadAttachment(root, file, store, new NullTaskStatus()));
		TreeNode image = new TreeNode();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		ImageContent imageContent = new ImageContent(store, "old.png", new ByteArrayInputStream(png.toByteArray()));
		// The 8x4 display size differs from the 20x10 picture, so the check below shows that the
		// size is kept apart from the bytes.
		imageContent.setSize(new Dimension(8, 4));
		image.setContent(imageContent);
		root.add(picture);
		root.add(attachment);
		root.add(image);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The model is saved to memory and loaded into a fresh DefaultDataStore, so all content
		// must travel inside the saved bytes.
		TreeNodeDataManager.save(new TreeEditorModel(root, store), out, new NullTaskStatus());
		TreeEditorModel loaded = TreeNodeDataManager.load(fileManager, null, new ByteArrayInputStream(out.toByteArray()),
				new DefaultDataStore(fileManager), new NullTaskStatus());
		// copyNode reads from the loaded store and writes into store, which every later read uses.
		TreeNode copy = loaded.getRootNode().copyNode(loaded.getDataStore(), store, new NullTaskStatus());	// コピーと貼り付け

		AttachedContent pic = (AttachedContent) copy.getChild(0).getContent();
		// The full picture keeps its width of 300. Its thumbnail comes back THUMBNAIL_SIZE wide.
		assertEquals(300, ImageIO.read(pic.getContentInputStream(store)).getWidth());
		assertEquals(AttachedContent.THUMBNAIL_SIZE, ImageIO.read(pic.getThumbnailInputStream(store)).getWidth());
		AttachedContent att = (AttachedContent) copy.getChild(1).getContent();
		assertEquals(file.getName(), att.getFilename());
		// The attachment keeps the original file's name and modified time.
		assertEquals(file.lastModified(), att.getUpdateTime());
		assertArrayEquals(new byte[] { 1, 2, 3 }, readAll(att.getContentInputStream(store)));
		assertNotNull(ImageIO.read(att.getThumbnailInputStream(store)));	// ダミーのページ
		ImageContent img = (ImageContent) copy.getChild(2).getContent();
		assertEquals(new Dimension(8, 4), img.getSize());
		// The PNG comes back byte for byte, not re-encoded.
		assertArrayEquals(png.toByteArray(), readAll(img.getInputStream(store)));
	}

	@Test
	public void editedFileIsTakenBackUndoably() throws IOException {
		DataStore store = new DefaultDataStore(fileManager);
		TreeNode node = new TreeNode();
		// The old content has one-byte content and thumbnail streams and update time 1000.
		AttachedContent old = new AttachedContent(store, "memo.txt", 1000L, new ByteArrayInputStream(new byte[] { 1 }), new ByteArrayInputStream(new byte[] { 1 }));
		node.setContent(old);
		InputStream edited = new ByteArrayInputStream(new byte[] { 2, 3 });
		// The op must take the edited bytes while it is being built, because the stream is closed
		// before execute runs.
		SetContentOp op = new SetContentOp(node, fileManager, store, "memo.txt", 2000L, edited);
		edited.close();		// 呼び出し側はすぐに閉じる

		// execute and undo are each given an empty callback here.
		op.execute(o -> { });
		AttachedContent now = (AttachedContent) node.getContent();
		assertEquals(2000L, now.getUpdateTime());
		assertArrayEquals(new byte[] { 2, 3 }, readAll(now.getContentInputStream(store)));
		op.undo(o -> { });
		// Undo puts back the very same content object, not a copy.
		assertSame(old, node.getContent());
	}

	/**
	 * Reads a stream to its end and closes it, even when reading throws.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}

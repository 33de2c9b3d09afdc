/*
 * Checks the file-name helpers of the tree data manager and its document round trip. The extension
 * tests fix which suffixes count as images or as the archive format, and how replaceExt treats
 * leading and final dots. The round-trip tests save a model to a byte buffer, load it back with a
 * store that keeps nothing, and compare the trees recursively. Another test builds a zip by hand
 * whose root XML names a class other than the tree node, and expects load to fail. Plain Java
 * object serialization of nodes is checked on its own.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

import junit.framework.TestCase;

/**
 * Test for IO
 *
 */
public class IOTest extends TestCase {

    public void testCheckExt() {
        // A null name, an empty name, a name with no dot and a bare dot must all be rejected.
        assertFalse(TreeNodeDataManager.isImage(null));
        assertFalse(TreeNodeDataManager.isImage(""));
        assertFalse(TreeNodeDataManager.isImage("a"));
        assertFalse(TreeNodeDataManager.isImage("."));

        // Matching ignores case, and a trailing slash, as on a directory name, breaks the match.
        assertTrue(TreeNodeDataManager.isImage(".jpeg"));
        assertTrue(TreeNodeDataManager.isImage(".JPEG"));
        assertTrue(TreeNodeDataManager.isImage(".jpEG"));
        assertFalse(TreeNodeDataManager.isImage(".jpeg/"));
        assertTrue(TreeNodeDataManager.isImage(".jpg"));
        assertTrue(TreeNodeDataManager.isImage(".JPG"));
        assertTrue(TreeNodeDataManager.isImage(".jpG"));
        assertFalse(TreeNodeDataManager.isImage(".jpg/"));
        assertTrue(TreeNodeDataManager.isImage(".png"));
        assertTrue(TreeNodeDataManager.isImage(".PNG"));
        assertTrue(TreeNodeDataManager.isImage(".pnG"));
        assertFalse(TreeNodeDataManager.isImage(".png/"));
        assertTrue(TreeNodeDataManager.isImage(".gif"));
        assertTrue(TreeNodeDataManager.isImage(".GIF"));
        assertTrue(TreeNodeDataManager.isImage(".giF"));
        assertFalse(TreeNodeDataManager.isImage(".gif/"));
        assertTrue(TreeNodeDataManager.isImage(".bmp"));

        assertFalse(TreeNodeDataManager.isZip(null));
        assertFalse(TreeNodeDataManager.isZip(""));
        assertFalse(TreeNodeDataManager.isZip("a"));
        assertFalse(TreeNodeDataManager.isZip("."));

        // Only the .zte suffix counts as the archive format here, and a plain .zip is refused.
        assertTrue(TreeNodeDataManager.isZip(".zte"));
        assertTrue(TreeNodeDataManager.isZip(".ZTE"));
        assertTrue(TreeNodeDataManager.isZip(".ztE"));
        assertFalse(TreeNodeDataManager.isZip(".zte/"));
        assertFalse(TreeNodeDataManager.isZip(".zip"));
    }

    public void testReplaceExt() {
        // When the name has no dot the new extension is appended, so an empty name gives just the
        // extension.
        assertEquals(TreeNodeDataManager.replaceExt("", ".tst"), ".tst");
        assertEquals(TreeNodeDataManager.replaceExt("", ".TST"), ".TST");
        assertEquals(TreeNodeDataManager.replaceExt("", "."), ".");
        assertEquals(TreeNodeDataManager.replaceExt("a", ".tst"), "a.tst");
        assertEquals(TreeNodeDataManager.replaceExt("a", ".TST"), "a.TST");
        assertEquals(TreeNodeDataManager.replaceExt("A", ".tst"), "A.tst");
        // The case of the old extension does not matter, and everything from the last dot on is
        // replaced, so "A.xmL" gives "A.tst".
        assertEquals(TreeNodeDataManager.replaceExt("a.xml", ".tst"), "a.tst");
        assertEquals(TreeNodeDataManager.replaceExt("A.xmL", ".tst"), "A.tst");
        // A dot at index zero is not taken as a separator, so ".xml" becomes ".xml.tst" and "."
        // becomes "..tst", while ".sample.x" still has its last dot replaced and gives
        // ".sample.tst".
        assertEquals(TreeNodeDataManager.replaceExt(".xml", ".tst"), ".xml.tst");
        assertEquals(TreeNodeDataManager.replaceExt(".", ".tst"), "..tst");
        assertEquals(TreeNodeDataManager.replaceExt(".x", ".tst"), ".x.tst");
        assertEquals(TreeNodeDataManager.replaceExt(".sample.x", ".tst"), ".sample.tst");
        assertEquals(TreeNodeDataManager.replaceExt("abcdefg.xml", ".tst"), "abcdefg.tst");
    }

    public void testSerialize() {
        // The same model goes through a round trip after each change: a root with only text, then
        // a root with one child, then a collapsed root.
        TreeNode node = new TreeNode();
        TreeEditorContext context = new TreeEditorContext();
        FileManager testFileManager = context.getSystemFileManager();
        TreeEditorModel model = new TreeEditorModel(node, new TestDataStore());
        node.setText("sample data");
        testSerialize(testFileManager, model);
        TreeNode childNode1 = new TreeNode();
        childNode1.setText("child node");
        node.add(childNode1);
        testSerialize(testFileManager, model);
        node.setExpand(false);
        testSerialize(testFileManager, model);
    }

    public void testForeignClassInDocumentIsRefused() throws IOException {
        // The zip has only the root XML entry, in XMLDecoder format, and it gives the node's text
        // property a StringBuilder object instead of a plain string.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry(TreeNodeDataManager.ROOT_XML));
        out.write(("<java class=\"java.beans.XMLDecoder\"><object class=\"jp.drarelor.treeeditor.TreeNode\">"
                + "<void property=\"text\"><object class=\"java.lang.StringBuilder\"><string>x</string></object>"
                + "</void></object></java>").getBytes("UTF-8"));
        out.close();
        try {
            // The test passes only if load ends with IOException; a returned model fails it, and
            // any other exception propagates out of the test.
            TreeNodeDataManager.load(new TreeEditorContext().getSystemFileManager(), null,
                    new ByteArrayInputStream(zip.toByteArray()), new TestDataStore(), new NullTaskStatus());
            fail();
        } catch (IOException e) {
            // expected
        }
    }

    public void testObjectSerialization() throws Exception {
        TreeNode node = new TreeNode();
        node.add(new TreeNode());
        node.getChild(0).setText("child node");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // This uses Java serialization, not the zip format, and then edits the child of the copy
        // to check that its child list and text setter still work after readObject.
        new ObjectOutputStream(bytes).writeObject(node);
        TreeNode read = (TreeNode) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        read.getChild(0).setText("edited");
        assertEquals("edited", read.getChild(0).getText());
    }

    /**
     * Saves to memory and loads with null as the second argument and a fresh store; an IOException
     * becomes a failed assertion, so its message is not reported.
     */
    private void testSerialize(FileManager fileManager, TreeEditorModel model) {
        try {
            ByteArrayOutputStream testOut = new ByteArrayOutputStream();
            TreeNodeDataManager.save(model, testOut, new NullTaskStatus());
            ByteArrayInputStream testIn = new ByteArrayInputStream(testOut.toByteArray());
            TreeEditorModel testModel = TreeNodeDataManager.load(fileManager, null, testIn, new TestDataStore(), new NullTaskStatus());
            assertTrue(checkEquals(model.getRootNode(), testModel.getRootNode()));
        } catch (IOException e) {
            assertTrue(false);
        }
    }

    /**
     * Two nodes match when their text, expand flag and child count agree and every pair of
     * children at the same index matches in turn.
     */
    private boolean checkEquals(TreeNode node1, TreeNode node2) {
        if (!node1.getText().equals(node2.getText())) {
            return false;
        }

        if (node1.isExpand() != node2.isExpand()) {
            return false;
        }

        if (node1.getChildrenCount() != node2.getChildrenCount()) {
            return false;
        }
        // Children are paired by index, so the same children in another order count as a
        // difference.
        for (int i=0; i<node1.getChildrenCount(); i++) {
            TreeNode cnode1 = node1.getChild(i);
            TreeNode cnode2 = node2.getChild(i);
            if (!checkEquals(cnode1, cnode2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This member class shadows the top-level TestDataStore in the same package, so new
     * TestDataStore() inside this test creates this one, whose load and save both return null and
     * keep no data.
     */
    private class TestDataStore implements DataStore {

        @Override
        public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
            // Thumbnails go to SHExtractImage.createThumbnail, just as in the top-level store.
            return SHExtractImage.createThumbnail(filename, in, size);
        }

        @Override
        public void dispose() {
            // Nothing to do.
        }

        public InputStream load(String filename) throws IOException {
            return null;
        }

        public void remove(String filename) {
            // Nothing to do.
        }

        public String save(String defaultName, InputStream in) throws IOException {
            return null;
        }
    }
}

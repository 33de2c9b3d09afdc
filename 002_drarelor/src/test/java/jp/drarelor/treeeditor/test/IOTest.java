package jp.drarelor.treeeditor.test;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
        assertFalse(TreeNodeDataManager.isImage(null));
        assertFalse(TreeNodeDataManager.isImage(""));
        assertFalse(TreeNodeDataManager.isImage("a"));
        assertFalse(TreeNodeDataManager.isImage("."));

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

        assertTrue(TreeNodeDataManager.isZip(".zte"));
        assertTrue(TreeNodeDataManager.isZip(".ZTE"));
        assertTrue(TreeNodeDataManager.isZip(".ztE"));
        assertFalse(TreeNodeDataManager.isZip(".zte/"));
        assertFalse(TreeNodeDataManager.isZip(".zip"));
    }

    public void testReplaceExt() {
        assertEquals(TreeNodeDataManager.replaceExt("", ".tst"), ".tst");
        assertEquals(TreeNodeDataManager.replaceExt("", ".TST"), ".TST");
        assertEquals(TreeNodeDataManager.replaceExt("", "."), ".");
        assertEquals(TreeNodeDataManager.replaceExt("a", ".tst"), "a.tst");
        assertEquals(TreeNodeDataManager.replaceExt("a", ".TST"), "a.TST");
        assertEquals(TreeNodeDataManager.replaceExt("A", ".tst"), "A.tst");
        assertEquals(TreeNodeDataManager.replaceExt("a.xml", ".tst"), "a.tst");
        assertEquals(TreeNodeDataManager.replaceExt("A.xmL", ".tst"), "A.tst");
        assertEquals(TreeNodeDataManager.replaceExt(".xml", ".tst"), ".xml.tst");
        assertEquals(TreeNodeDataManager.replaceExt(".", ".tst"), "..tst");
        assertEquals(TreeNodeDataManager.replaceExt(".x", ".tst"), ".x.tst");
        assertEquals(TreeNodeDataManager.replaceExt(".sample.x", ".tst"), ".sample.tst");
        assertEquals(TreeNodeDataManager.replaceExt("abcdefg.xml", ".tst"), "abcdefg.tst");
    }

    public void testSerialize() {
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
        for (int i=0; i<node1.getChildrenCount(); i++) {
            TreeNode cnode1 = node1.getChild(i);
            TreeNode cnode2 = node2.getChild(i);
            if (!checkEquals(cnode1, cnode2)) {
                return false;
            }
        }
        return true;
    }

    private class TestDataStore implements DataStore {

        @Override
        public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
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

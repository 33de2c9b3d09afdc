/*
 * Tests that SearchResultTableModel shows a SearchResult. It has two columns: column 0 holds an
 * item's line number, or null for a category, and column 1 holds the row object itself. Rows added
 * or cleared later appear in the model and fire table events.
 */
package jp.drarelor.treeeditor.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import jp.drarelor.treeeditor.TreeNode;

import org.junit.Test;

public class SearchResultTableModelTest {

    private static SearchItem item(final int line) {
        // A minimal item that reports the given line number and "line N" as its text, with no node
        // and no picture.
        return new SearchItem() {
            public int getNumber() {
                return line;
            }
            public TreeNode getTreeNode() {
                return null;
            }
            public Image getImage(Component source, Dimension size) {
                return null;
            }
            public String getText() {
                return "line " + line;
            }
        };
    }

    @Test
    public void rowsFollowTheResult() {
        SearchResult result = new SearchResult();
        SearchCategory category = new SearchCategory("found", null);
        SearchItem first = item(3);
        result.addCategory(category);
        result.addItem(first);
        SearchResultTableModel model = new SearchResultTableModel(result);
        final int[] events = new int[1];
        // Counts the TableModelEvents the model fires.
        model.addTableModelListener(e -> events[0]++);

        assertEquals(2, model.getColumnCount());
        assertEquals(2, model.getRowCount());
        assertNull(model.getValueAt(0, 0));
        assertSame(category, model.getValueAt(0, 1));
        assertEquals(3, model.getValueAt(1, 0));
        assertSame(first, model.getValueAt(1, 1));

        result.addItem(item(7));
        assertEquals(3, model.getRowCount());
        assertEquals(7, model.getValueAt(2, 0));
        result.clear();
        assertEquals(0, model.getRowCount());
        // Two events are counted, from the addItem and the clear made after the listener was
        // added.
        assertEquals(2, events[0]);
    }
}

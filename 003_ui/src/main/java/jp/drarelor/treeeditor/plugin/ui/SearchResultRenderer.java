/*
 * Draws the cells of the search table. Values that are neither a SearchItem nor a SearchCategory,
 * such as line numbers, go to a DefaultTableCellRenderer. Items and categories share one
 * ImageRendererComponent, which is filled with text, a picture fitted into the cell, a font and
 * colors. The same component is returned for every such cell, so each call must set every property
 * it shows.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders search items and categories (picture and text); other values as plain text.<br>
 */
public class SearchResultRenderer implements TableCellRenderer {
    /** Renderer of plain values (line numbers) */
    private DefaultTableCellRenderer plain = new DefaultTableCellRenderer();
    /** Renderer of items and categories */
    private ImageRendererComponent component = new ImageRendererComponent();

    public SearchResultRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (!(value instanceof SearchItem) && !(value instanceof SearchCategory)) {
            return plain.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        // The cell's size is the column width by that row's height; it is used both to ask for the
        // picture and as the bound for fitting it.
        Dimension size = new Dimension(table.getColumnModel().getColumn(column).getWidth(), table.getRowHeight(row));
        Image image = null;
        String text;
        if (value instanceof SearchItem) {
            SearchItem item = (SearchItem) value;
            text = item.getText();
            try {
                image = item.getImage(table, size);
            } catch (IOException e) {
                // An IOException leaves the cell with text only.
                image = null; // shown without picture; SearchTable reports read errors
            } catch (InterruptedException e) {
                // The interrupt flag is set again so that callers up the stack can still see it;
                // image stays null.
                Thread.currentThread().interrupt();
            }
        } else {
            SearchCategory category = (SearchCategory) value;
            text = category.getText();
            image = category.getImage(table, size);
        }
        // A null image gives no left border, so the text starts at the cell's edge.
        component.setImage(image, size);
        component.setText(text);
        // Categories are drawn in a bold form of the table's font.
        component.setFont(value instanceof SearchCategory ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
        // The colors are set on every call because the shared component still holds the last
        // cell's colors.
        component.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        component.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return component;
    }
}

package jp.drarelor.treeeditor.plugin.ui;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Columns of the search table: a narrow line number column and the content column.<br>
 */
public class SearchResultColumnModel extends DefaultTableColumnModel {
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

    public SearchResultColumnModel() {
        TableColumn line = new TableColumn(0, 48);
        line.setMaxWidth(64);
        line.setHeaderValue("行");
        addColumn(line);
        TableColumn content = new TableColumn(1, 200);
        content.setHeaderValue("内容");
        addColumn(content);
    }
}

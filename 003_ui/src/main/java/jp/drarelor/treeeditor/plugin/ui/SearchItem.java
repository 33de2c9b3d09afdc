package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;

import jp.drarelor.treeeditor.TreeNode;

/**
 * One hit of a search: a node of the document.<br>
 */
public interface SearchItem {
    /** Line number of the node (0 if not visible). */
    int getNumber();

    /**
     * The node this hit points at.
     */
    TreeNode getTreeNode();

    /** Picture of the node fitted into size (original size if size is null), or null. */
    Image getImage(Component source, Dimension size) throws IOException, InterruptedException;

    /**
     * Text shown for the hit.
     */
    String getText();
}

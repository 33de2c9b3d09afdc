/*
 * Gives a save callback the target path and the document; the file manager and status are only
 * checked for null by the base constructor and are not kept here.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.io.ModelStatus;
import jp.drarelor.treeeditor.js.JSWindow;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

/**
 * The context passed to the save callback: the path and the document to write.
 */
public class JSSaveContext extends JSFileContext {
    private JSWindow owner;
    private String path;
    private TreeEditorModel model;

    public JSSaveContext(JSWindow owner, String path, FileManager fileManager, TreeEditorModel model,
            ModelStatus taskStatus) {
        super(fileManager, taskStatus);
        if (owner == null || path == null || model == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.path = path;
        this.model = model;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * Builds a fresh JSTreeNode over the model's current root on every call, so two calls give two
     * wrappers of the same node.
     */
    public JSTreeNode getRootNode() {
        return new JSTreeNode(owner, model, model.getRootNode());
    }
}

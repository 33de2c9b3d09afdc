/*
 * Gives a load callback a model to build a tree in: nodes are created in, or imported into, a
 * scratch TreeEditorModel, and one of them is chosen as root. createModel later copies that root
 * into a real model on a target store, applying the document style only if the script asked for
 * one.
 */
package jp.drarelor.treeeditor.js.io;

import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.js.model.JSTreeNode;

/**
 * JSLoadContext.createModel で生成される擬似 JS モデル。
 * */
public class JSLoadModel extends JSModel
{
    private TreeNode rootNode;
    private DocumentStyle docStyle;

    public JSLoadModel(ToplevelObject owner, TreeEditorModel refModel)
    {
        super(owner, refModel);
        this.rootNode = null;
        this.docStyle = null;
    }

    public DocumentStyle getInternalDocumentStyle()
    {
        // The style is created lazily so that createModel can tell whether the script ever touched
        // it; if it never did, the constructor without a style is used.
        if (this.docStyle == null)
            this.docStyle = new DocumentStyle();
        return this.docStyle;
    }

    public JSTreeNode createTreeNode(String text)
    {
        if (text == null) throw new IllegalArgumentException();
        TreeNode node = this.refModel.createNewNode();
        node.setText(text);
        return new JSTreeNode(this.owner, this.refModel, node);
    }

    public JSTreeNode importTreeNode(JSTreeNode node)
            throws IOException
    {
        if (node == null) throw new IllegalArgumentException();
        // The source node may belong to another model with its own data store, so its content is
        // copied from that store into the scratch model's store.
        TreeNode myNode = this.refModel.createNewNode();
        return new JSTreeNode(this.owner, this.refModel,
                myNode.importNode(node.getCore(),
                    node.getModel().getDataStore(),
                    this.refModel.getDataStore(),
                    new NullTaskStatus()));
    }

    public void setRootNode(JSTreeNode node)
    {
        if (node == null)
            this.rootNode = null;
        else
            this.rootNode = node.getCore();
    }

    public JSTreeNode getRootNode()
    {
        // This wraps the current core, which stays null until setRootNode receives a non-null
        // node.
        return new JSTreeNode(this.owner, this.refModel, this.rootNode);
    }

    protected TreeEditorModel createModel(TreeNode contextNode, DataStore store, TaskStatus taskStatus)
            throws IOException
    {
        if (contextNode == null || store == null || taskStatus == null)
            throw new IllegalArgumentException();
        // The callback must have set a non-null root before this model is turned into a real one.
        if (this.rootNode == null)
            throw new IllegalStateException();
        TreeNode importedNode = contextNode.importNode(
                this.rootNode, this.refModel.getDataStore(), store, taskStatus);
        if (this.docStyle == null)
            return new TreeEditorModel(importedNode, store);
        else
            return new TreeEditorModel(importedNode, this.docStyle, store);
    }
}

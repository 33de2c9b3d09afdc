package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;

import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.FileModelLocation;
import jp.drarelor.treeeditor.js.model.JSColumnHeader;
import jp.drarelor.treeeditor.js.model.JSHandleColor;
import jp.drarelor.treeeditor.js.model.JSNodeStyles;
import jp.drarelor.treeeditor.js.model.JSTextHandleColor;
import jp.drarelor.treeeditor.js.model.JSTopicHandleColor;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.op.ChangeStyleOp;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * The JS Document object.
 */
public class JSDocument implements ToplevelObject, IJSDocument {
    private JSRunner jsRunner;
    private TreeEditorFrame frame;
    private Scriptable scope;
    private JSEventListenerPropertiesImpl eventListenerProps;

    public JSDocument(JSRunner jsRunner, Scriptable scope, TreeEditorFrame frame) {
        if (jsRunner == null || scope == null || frame == null)
            throw new IllegalArgumentException();

        this.jsRunner = jsRunner;
        this.scope = scope;
        this.frame = frame;

        this.eventListenerProps = new JSEventListenerPropertiesImpl(frame, this);
    }

    public void dispose() {
        if (eventListenerProps != null) {
            eventListenerProps.dispose();
            eventListenerProps = null;
        }
    }

    public Scriptable getScope() {
        return scope;
    }

    public CompositeOp getOwnerOp() {
        return JSContext.getCurrentContext().getOperation();
    }

    public FileManager getFileManager() {
        return JSContext.getCurrentContext().getFileManager();
    }

    /**
     * Initializes a document model of the tree for the given path.
     * @param path the path to the file.
     * @param node the node definition.
     * @throws IOException Failed to initialize the model.
     */
    public void set(String path, JSTreeNode node)
            throws IOException {
        if (path == null || node == null)
            throw new IllegalArgumentException();

        TreeEditorContext context = frame.getContext();
        TreeEditorModelContext modelContext = context.createNewModelContext();
        TreeEditorModel model =
            new TreeEditorModel(
                    node.getCore(),
                    new DefaultDataStore(modelContext.getFileManager()));

        File file = new File(path);
        TreeNodeUtil.initModel(frame, new FileModelLocation(file), path, model, modelContext);
    }

    /**
     * Initializes a document model of the tree for the given path.
     * @param path the path to the file.
     * @param style the style definition for the document.
     * @param node the root node definition.
     * @throws IOException Failed to initialize the model.
     */
    public void set(String path, DocumentStyle style, JSTreeNode node)
            throws IOException {
        if (path == null || style == null || node == null)
            throw new IllegalArgumentException();

        TreeEditorContext context = frame.getContext();
        TreeEditorModelContext modelContext = context.createNewModelContext();
        TreeEditorModel model =
            new TreeEditorModel(node.getCore(), style, new DefaultDataStore(modelContext.getFileManager()));

        File file = new File(path);
        TreeNodeUtil.initModel(frame, new FileModelLocation(file), path, model, modelContext);
    }

    public void setRootNode(JSTreeNode rootNode) {
        throw new UnsupportedOperationException();
    }

    public JSTreeNode createTreeNode(String text) {
        if (text == null)
            throw new IllegalArgumentException();

        return new JSTreeNode(this, frame.getModel(), text);
    }

    /**
     * Gets the root node.
     * @return the root node instance.
     */
    public JSTreeNode getRootNode() {
        return new JSTreeNode(this, frame.getModel(), frame.getRootNode());
    }

    /**
     * Gets the style instance that defines the global properties of the owner document.
     * @return the style instance.
     */
    public JSNodeStyles getNodeStyles() {
        return new JSNodeStyles(this, frame.getModel());
    }

    /**
     * Gets the metadata column headers.
     * @return The column headers.
     */
    public JSColumnHeader[] getColumnHeaders() {
        DocumentStyle style = frame.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        JSColumnHeader[] h = new JSColumnHeader[defs.length];
        for (int i = 0; i < h.length; i++) {
            h[i] = new JSColumnHeader(this, style, i);
        }

        return h;
    }

    /**
     * Gets the current file name of this document.
     * @return The filename. Returns <code>null</code> if the document has no current file name.
     */
    public String getFilename() {
        String filename = frame.getCurrentFilename();
        if (filename == null)
            return null;

        File file = new File(filename);

        return file.getName();
    }

    /**
     * Gets the directory path of the current file of this document.
     * @return The directory path. Returns <code>null</code> if the document has no current file name.
     */
    public String getFilepath() {
        String filename = frame.getCurrentFilename();
        if (filename == null)
            return null;

        File file = new File(filename);

        return file.getParent();
    }

    public Callable getOnclose() {
        return eventListenerProps.get("close");
    }

    public void setOnclose(Callable f) {
        eventListenerProps.set("close", f);
    }

    public void setOnopen(Callable f) {
        eventListenerProps.set("open", f);
    }

    public Callable getOnopen() {
        return eventListenerProps.get("open");
    }

    public TreeNodePanel getPanelByNode(TreeNode node) {
        if (node == null)
            throw new IllegalArgumentException();

        TreeEditorPanel panel = frame.getTreeEditorPanel();

        return panel.getPanel(node);
    }

    public void setOnpropchange(Callable f) {
        eventListenerProps.set("propchange", f);
    }

    public Callable getOnpropchange() {
        return eventListenerProps.get("propchange");
    }

    public void setOnnodechange(Callable f) {
        eventListenerProps.set("nodechange", f);
    }

    public Callable getOnnodechange() {
        return eventListenerProps.get("nodechange");
    }

    public void addEventListener(String name, Callable f) {
        if (name == null || f == null)
            throw new IllegalArgumentException();

        this.eventListenerProps.add(name, f);
    }

    public void removeEventListener(String name, Callable f) {
        if (name == null || f == null)
            throw new IllegalArgumentException();

        this.eventListenerProps.remove(name, f);
    }

    /**
     * Gets the number of visible metadata columns.
     * @return The number of columns.
     */
    public int getVisibleColumns() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();

        return currentStyle.getVisibleColumns();
    }

    public void setVisibleColumns(int cols) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();

        newStyle.setVisibleColumns(cols);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);

        return;
    }

    /**
     * Gets the width of the node content.
     * @return The width.
     */
    public int getNodeContentWidth() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();

        return currentStyle.getNodeContentWidth();
    }

    /**
     * Sets the width of the node content.
     * @param nodeContentWidth The width.
     */
    public void setNodeContentWidth(int nodeContentWidth) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();

        newStyle.setNodeContentWidth(nodeContentWidth);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);

        return;
    }

    /**
     * Gets whether each node for odd level has the explicit background color.
     * @return <code>true</code> If the setting is on.
     */
    public boolean isChangeOddColor() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();

        return currentStyle.isChangeOddColor();
    }

    /**
     * Sets whether each node for odd level should have the explicit background color.
     * @param enable <code>true</code> If the setting is on.
     */
    public void setChangeOddColor(boolean enable) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();

        newStyle.setChangeOddColor(enable);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);

        return;
    }

    /**
     * Gets the color which is used as the background color of the topic handle.
     * @return The color.
     */
    public JSHandleColor getTopicHandleColor() {
        return new JSTopicHandleColor(this, frame.getModel());
    }

    /**
     * Gets the color which is used as the background color of the non-topic handle.
     * @return The color.
     */
    public JSHandleColor getTextHandleColor() {
        return new JSTextHandleColor(this, frame.getModel());
    }

    /**
     * Gets the default style definition of the TreeNode instances.
     * @return The <code>TreeNode</code> instance that contains the default style definition,
     * or <code>null</code> if none is set.
     */
    public JSTreeNode getDefaultStyle() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();

        TreeNode node = currentStyle.getDefaultStyle();
        if (node == null)
            return null;

        return new JSTreeNode(this, frame.getModel(), node);
    }

    /**
     * Sets the default style definition of the TreeNode instances.
     * @param styleOnly The <code>TreeNode</code> instance that contains the default style definition.
     * Only the style-related properties are copied from this instance.
     * Specify null to unregister the current default style.
     */
    public void setDefaultStyle(JSTreeNode styleOnly) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();

        TreeNode plainNode = null;
        if (styleOnly != null) {
            plainNode = new TreeNode();
            TreeNodeUtil.copyTreeNodeStyle(styleOnly.getCore(), plainNode);
        }

        newStyle.setDefaultStyle(plainNode);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);

        return;
    }

    /**
     * Gets whether the checkbox is visible.
     * @return <code>true</code> If the setting is on.
     */
    public boolean isCheckBoxVisible() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();

        return currentStyle.isCheckBoxVisible();
    }

    /**
     * Sets whether the checkbox should be visible.
     * @param visible <code>true</code> If the setting is on.
     */
    public void setCheckBoxVisible(boolean visible) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();

        newStyle.setCheckBoxVisible(visible);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);

        return;
    }

    /**
     * Gets the class name of the handle style.
     * @return The class name.
     */
    public String getHandleStyleClassname() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();

        return currentStyle.getHandleStyleClassname();
    }

    /**
     * Sets the class name of the handle style.
     * @param classname The class name to set.
     */
    public void setHandleStyleClassname(String classname) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();

        newStyle.setHandleStyleClassname(classname);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);

        return;
    }

    public DocumentStyle getInternalDocumentStyle() {
        return frame.getModel().getStyle();
    }

    private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {
        private JSDocument owner;

        public JSEventListenerPropertiesImpl(TreeEditorFrame frame, JSDocument owner) {
            super(JSDocument.this.jsRunner, frame, frame.getTreeEditorPanel());
            this.owner = owner;
        }

        @Override
        public Scriptable getThis() {
            WrapFactory wf = new WrapFactory();
            Context cx = JSDocument.this.jsRunner.getExecutingContext();
            if (cx == null)
                throw new IllegalStateException();

            return wf.wrapAsJavaObject(cx, JSDocument.this.scope, owner, owner.getClass());
        }
    }
}

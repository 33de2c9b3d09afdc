/*
 * Exposes one TreeNode to a script layer. Reads go straight to the wrapped node, but each change
 * is built as an operation object and handed to the top-level object's operation owner through
 * executeAndAddOperation. Children are exposed through an inner enumerator that reads the live
 * child count and wraps each child on demand. Colors are converted between the node's integer
 * form, where COLOR_UNDEFINED means unset, and java.awt.Color with null for unset. Image, file and
 * thumbnail accessors branch on the node's content type: image, attached or linked.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.link.LinkedContent;

/**
 * bind from TreeNode implementation to JS.
 */
public class JSTreeNode implements JSContainer<TreeNode>{
    /** enumerator binding from TreeNode to JS */
    public class JSChildTreeNodes extends JSChildNodes<JSComponent<TreeNode>>{

        /** serial version ID */
        private static final long serialVersionUID = 1L;

        /**
         * The scope comes from the enclosing wrapper's owner, and the inner class reads that
         * wrapper's owner, model and treeNode, so each instance is bound to the node that created
         * it.
         */
        public JSChildTreeNodes(){
            super(owner.getScope());
        }
        /**
         * The length is read from the node on each call, so children added or removed after this
         * view was created are reflected.
         */
        protected int getLength(){
            return treeNode.getChildrenCount();
        }
        protected JSComponent<TreeNode> item(int index){
            // Each lookup builds a new wrapper around the child, so two lookups of the same index
            // give distinct wrapper objects over one node; the index is not checked here and is
            // left to getChild.
            return new JSTreeNode(owner, model, treeNode.getChild(index));
        }
    }

    /** convert from integer to color. */
    private static Color toColor(int color){
        // The unset marker becomes null, so a script sees no color rather than some RGB value.
        if(color == TreeNode.COLOR_UNDEFINED) return null;

        // Color(int) reads the value as 0xRRGGBB and makes the color fully opaque.
        return new Color(color);
    }
    /** convert from color to integer. */
    private static int parseColor(Color color){
        // Null maps back to the unset marker, so it round-trips with toColor.
        if(color == null) return TreeNode.COLOR_UNDEFINED;

        // getRGB puts alpha in the top byte; the mask keeps only the 24 RGB bits, e.g. opaque red
        // 0xFFFF0000 becomes 0x00FF0000, so any transparency is dropped.
        return color.getRGB() & 0x00ffffff;
    }

    //**************************************************
    // variables
    //**************************************************
    /** top level object */
    private ToplevelObject owner;
    /** editor model */
    private TreeEditorModel model;
    /** wrapping tree node */
    private TreeNode treeNode;

    //**************************************************
    // constructor
    //**************************************************
    /** constructor. */
    public JSTreeNode(ToplevelObject owner, TreeEditorModel model, TreeNode treeNode){
        // All three references are required; a null fails at construction instead of on a later
        // call.
        if((owner == null) || (model == null) || (treeNode == null)){
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
        this.treeNode = treeNode;
    }

    /** constructor creating a new node with the given text. */
    public JSTreeNode(ToplevelObject owner, TreeEditorModel model, String text){
        if((owner == null) || (model == null) || (text == null)){
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
        // The node is only created here and nothing in this constructor attaches it to a parent.
        // Its text is set directly on the node, not through executeAndAddOperation as setText
        // below does it.
        this.treeNode = model.createNewNode();
        this.treeNode.setText(text);
    }

    public TreeEditorModel getModel(){
        return model;
    }

    /** get wrapping implementation object. */
    @Override
    public TreeNode getCore(){
        return treeNode;
    }
    /** get wrapping implementation object for attaching to parent node. */
    @Override
    public TreeNode getCoreForAttach(AttachContext<TreeNode> ctx){
        // The context is only null-checked; the same wrapped node is returned whatever callback is
        // passed.
        if(ctx == null) throw new IllegalArgumentException();

        return treeNode;
    }
    /** get wrapping implementation object for detaching from parent node. */
    @Override
    public TreeNode getCoreForDetach(){
        return treeNode;
    }
    /** get wrapping implementation type. */
    public String getType(){
        // Reports the wrapped Java class name, not the node's own type string, which getNodeType
        // returns.
        return TreeNode.class.getName();
    }

    /** get parent node. */
    public JSTreeNode getParentNode(){
        TreeNode parent = treeNode.getParent();
        // The root has no parent, so null is returned; otherwise a new wrapper is built on every
        // call.
        if(parent == null) return null;

        return new JSTreeNode(owner, model, parent);
    }

    /** get text of tree node. */
    public String getText(){
        return treeNode.getText();
    }
    public void setText(String text){
        // Rather than changing the node, the setter builds an operation and passes it to the
        // owner's operation manager, which both executes and records it; the other setters below
        // follow the same pattern.
        SetTextOp op = new SetTextOp(treeNode, text);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /** get identifier of tree node. */
    public int getNumber(){
        return treeNode.getNumber();
    }

    /** check tree node is selected or not ? */
    public boolean isSelected(){
        return treeNode.isSelected();
    }
    public void setSelected(boolean selected){
        SetSelectedOp op = new SetSelectedOp(treeNode, selected);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /** get update time of this node. */
    public long getUpdateTime(){
        return treeNode.getUpdate_time();
    }
    public void setUpdateTime(long time){
        SetUpdateTimeOp op = new SetUpdateTimeOp(treeNode, time);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /** get create time of this node. */
    public long getCreateTime(){
        return treeNode.getCreate_time();
    }
    public void setCreateTime(long time){
        SetCreateTimeOp op = new SetCreateTimeOp(treeNode, time);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /** get type of this node. */
    public String getNodeType(){
        return treeNode.getNodeType();
    }
    public void setNodeType(String nodeType){
        SetNodeTypeOp op = new SetNodeTypeOp(treeNode, nodeType);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /** get foreground of this node. */
    public Color getForeground(){
        // An unset foreground reaches the script as null.
        return toColor(treeNode.getForeground());
    }
    public void setForeground(Color foreground){
        // A null color is stored as the unset marker, and any alpha is discarded by parseColor.
        SetForegroundOp op = new SetForegroundOp(treeNode, parseColor(foreground));
        owner.getOwnerOp().executeAndAddOperation(op);
    }
    /** get background of this node. */
    public Color getBackground(){
        return toColor(treeNode.getBackground());
    }
    public void setBackground(Color background){
        SetBackgroundOp op = new SetBackgroundOp(treeNode, parseColor(background));
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /** check this node is expanded or not. */
    public boolean isExpand(){
        return treeNode.isExpand();
    }
    public void setExpand(boolean expand){
        SetExpandOp op = new SetExpandOp(treeNode, expand);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /** append tree node to end of child node list. */
    public JSComponent<TreeNode> appendChild(JSComponent<TreeNode> node){
        if(node == null) throw new IllegalArgumentException();

        // The current child count is passed as the position, so the node goes after the last
        // child. The attach callback only null-checks and performs no detach of its own.
        AppendNodeOp op = new AppendNodeOp(treeNode, treeNode.getChildrenCount(), node.getCoreForAttach(
                new AttachContext<TreeNode>(){
                    public void detachFromParent(TreeNode core) {
                        if(core == null) throw new IllegalArgumentException();
                    }
            }));
        owner.getOwnerOp().executeAndAddOperation(op);

        // The argument wrapper itself is returned, not a new wrapper.
        return node;
    }
    /** insert new tree node before reference node. */
    public JSComponent<TreeNode> insertBefore(JSComponent<TreeNode> newNode, JSComponent<TreeNode> refNode){
        if(newNode == null) throw new IllegalArgumentException();

        AppendNodeOp op = null;
        // With no reference node this behaves exactly like appendChild.
        if(refNode == null){
            op = new AppendNodeOp(treeNode, treeNode.getChildrenCount(),
                    newNode.getCoreForAttach(new AttachContext<TreeNode>(){
                            public void detachFromParent(TreeNode core) {
                                if(core == null) throw new IllegalArgumentException();
                            }
                        }));
        }else{
            // calculate offset.
            int pos = treeNode.indexOf(refNode.getCore());
            // A negative index means the reference node's core is not a direct child of this node,
            // and the call is rejected before any operation is built.
            if(pos < 0){
                throw new IllegalArgumentException();
            }

            // The reference node's current index is passed in the same position argument that
            // appendChild fills with the child count; e.g. with children [a, b, c] and refNode b,
            // the position is 1.
            op = new AppendNodeOp(treeNode, pos,
                    newNode.getCoreForAttach(new AttachContext<TreeNode>(){
                        public void detachFromParent(TreeNode core) {
                            if(core == null) throw new IllegalArgumentException();
                        }
                }));
        }
        owner.getOwnerOp().executeAndAddOperation(op);

        return newNode;
    }
    /** remove tree node. */
    public JSComponent<TreeNode> removeChild(JSComponent<TreeNode> node){
        if(node == null) throw new IllegalArgumentException();

        // The core comes from getCoreForDetach; whether it is a child of this node is not checked
        // in this method.
        RemoveNodeOp op = new RemoveNodeOp(treeNode, node.getCoreForDetach());
        owner.getOwnerOp().executeAndAddOperation(op);

        return node;
    }

    /** get child nodes of this tree node. */
    @Override
    public JSChildNodes<JSComponent<TreeNode>> getChildNodes(){
        // A fresh live view is returned on every call; see JSChildTreeNodes.
        return new JSChildTreeNodes();
    }

    /** set image content to this node. */
    public void setImage(String filename, InputStream in) throws IOException{
        SetImageOp op = null;
        // Both arguments null selects the clearing form of the operation; exactly one null is
        // rejected, so a name without data or data without a name never reaches the operation.
        if((filename == null) && (in == null)){
            op = new SetImageOp(treeNode, owner.getFileManager(), model.getDataStore());
        }else if((filename == null) || (in == null)){
            throw new IllegalArgumentException();
        }else{
            op = new SetImageOp(treeNode, owner.getFileManager(), model.getDataStore(), filename, in);
        }
        owner.getOwnerOp().executeAndAddOperation(op);
    }
    /** get image data. */
    public InputStream getImageData() throws IOException{
        // check content
        RichContent content = treeNode.getContent();
        // A node without content yields null, as does any content type not handled below.
        if(content == null) return null;

        if(content instanceof ImageContent){
            ImageContent imageContent = (ImageContent)content;
            // Image content gives its full data, while attached and linked content give only their
            // thumbnail streams.
            return imageContent.getInputStream(model.getDataStore());
        }
        if(content instanceof AttachedContent){
            AttachedContent attachedContent = (AttachedContent)content;
            return attachedContent.getThumbnailInputStream(model.getDataStore());
        }
        if(content instanceof LinkedContent){
            LinkedContent linkedContent = (LinkedContent)content;
            return linkedContent.getThumbnailInputStream(model.getDataStore());
        }

        // not support content.
        return null;
    }
    /** get image filename. */
    public String getImageFilename(){
        // check content
        RichContent content = treeNode.getContent();
        if(content == null) return null;

        if(content instanceof ImageContent){
            ImageContent imageContent = (ImageContent)content; 
            return imageContent.getFilename();
        }
        if(content instanceof AttachedContent){
            AttachedContent attachedContent = (AttachedContent)content; 
            // The thumbnail name keeps only the extension after the last dot and prefixes
            // "thumbnail", e.g. "scan.v2.jpg" becomes "thumbnail.jpg"; a name with no dot is
            // returned unchanged.
            String filename = attachedContent.getDataThumbnail();
            int pos = filename.lastIndexOf(".");
            if(pos < 0) return filename;
            return new StringBuilder("thumbnail").append(filename.substring(pos)).toString();
        }
        if(content instanceof LinkedContent){
            LinkedContent linkedContent = (LinkedContent)content; 
            // Linked content gets the same naming rule as attached content.
            String filename = linkedContent.getDataThumbnail();
            int pos = filename.lastIndexOf(".");
            if(pos < 0) return filename;
            return new StringBuilder("thumbnail").append(filename.substring(pos)).toString();
        }

        // not support content.
        return null;
    }
    /** paint image and get rendered image stream. */
    public InputStream renderPNGImage(int preferredWidth, int preferredHeight) throws IOException{
        // The preferred size is used only for attached content; image content is returned as
        // stored, and linked content returns null here, unlike getImageData.
        Dimension preferredSize = new Dimension(preferredWidth, preferredHeight);

        // check content
        RichContent content = treeNode.getContent();
        if(content == null) return null;

        if(content instanceof ImageContent){
            ImageContent imageContent = (ImageContent)content;
            return imageContent.getInputStream(model.getDataStore());
        }
        if(content instanceof AttachedContent){
            AttachedContent attachedContent = (AttachedContent)content;
            String filename = attachedContent.getFilename();
            InputStream in = null;
            try{
                in = attachedContent.getContentInputStream(model.getDataStore());
                // The thumbnail is generated from the full attached content stream, not from the
                // stored thumbnail used by getImageData.
                return model.getDataStore().createThumbnail(filename, in, preferredSize);
            }finally{
                // The source stream is closed whether createThumbnail returns or throws; the
                // caller receives only the thumbnail stream.
                TreeNodeDataManager.close(in);
            }
        }

        // not support content.
        return null;
    }

    /** set attached file. */
    public void setFile(String filename, long lastModified, InputStream in) throws IOException{
        SetFileOp op = null;
        // Same argument rule as setImage: both null clears, and lastModified is then ignored.
        if((filename == null) && (in == null)){
            op = new SetFileOp(treeNode, owner.getFileManager(), model.getDataStore());
        }else if((filename == null) || (in == null)){
            throw new IllegalArgumentException();
        }else{
            op = new SetFileOp(treeNode, owner.getFileManager(), model.getDataStore(), filename, lastModified, in);
        }
        owner.getOwnerOp().executeAndAddOperation(op);
    }
    /** get attached file data. */
    public InputStream getFileData() throws IOException{
        // check content
        RichContent content = treeNode.getContent();
        if(content == null) return null;
        // Only attached content has file data; image or linked content yields null.
        if(!(content instanceof AttachedContent)) return null;

        AttachedContent aContent = (AttachedContent)content;
        return aContent.getContentInputStream(model.getDataStore());
    }
    /** get attached file name. */
    public String getFilename(){
        // check content
        RichContent content = treeNode.getContent();
        if(content == null) return null;
        if(!(content instanceof AttachedContent)) return null;

        AttachedContent aContent = (AttachedContent)content;
        return aContent.getFilename();
    }
    /** get attached file date(lastModified). */
    public long getFileLastModified(){
        // check content
        RichContent content = treeNode.getContent();
        // -1 marks no attached file, both for empty content and for other content types.
        if(content == null) return -1;
        if(!(content instanceof AttachedContent)) return -1;

        AttachedContent aContent = (AttachedContent)content;
        // The date returned is the attached content's update time.
        return aContent.getUpdateTime();
    }

    /** get column data of this node. */
    public JSColumn getColumn(int index){
        // A new column wrapper is built per call; the index is not validated here.
        return new JSColumn(owner, treeNode, index);
    }

    /** check node text is editable or not ?
     *  @return true: editable, false: not editable.
     */
    public boolean isTextEditable(){
        return treeNode.isTextEditable();
    }
    /** make node text editable or read-only ?
     *  @param editable true:editable, false: read-only.
     */
    public void setTextEditable(boolean editable){
        SetTextEditableOp op = new SetTextEditableOp(treeNode, editable);
        owner.getOwnerOp().executeAndAddOperation(op);
    }
    /** check node panel is editable or not ?
     *  @return true: editable, false: not editable or not visible in screen.
     */
    public boolean isPanelEditable(){
        // get panel
        TreeNodePanel panel = owner.getPanelByNode(treeNode);
        // A node with no panel is reported as not editable instead of raising an error.
        if(panel == null) return false;

        return panel.isTextEditable();
    }
    /** make node panel editable or read-only ?
     * exception: IllegalState if read-only only panel, or not visible in screen panel.
     *  @param editable true:editable, false: read-only.
     */
    public void setPanelEditable(boolean editable){
        // get panel
        TreeNodePanel panel = owner.getPanelByNode(treeNode);
        // Unlike isPanelEditable, a missing panel is an error here.
        if(panel == null) throw new IllegalStateException();

        // The panel itself must allow its editable state to be changed, otherwise nothing is
        // recorded.
        if(!panel.isEditablePanelEditable()){
            throw new IllegalStateException();
        }

        // edit panel
        SetPanelEditableOp op = new SetPanelEditableOp(owner, treeNode, editable);
        owner.getOwnerOp().executeAndAddOperation(op);
    }
}

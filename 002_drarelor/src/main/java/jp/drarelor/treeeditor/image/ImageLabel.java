package jp.drarelor.treeeditor.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.UpdatableContentComponent;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.attachment.AttachmentLabel;
import jp.drarelor.treeeditor.js.model.SetImageOp;

/**
 * The label to show image.
 */
public class ImageLabel
    extends AbstractImageLabel
    implements WindowFocusListener, ActionListener, AncestorListener, UpdatableContentComponent
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The delay before checking an unreadable viewer file again, in milliseconds.
     */
    private static final int UPDATE_INTERVAL = 1000 * 60 * 5;

    private TreeNode node;
    private TreeEditorFrame ownerFrame;
    private TreeNodePanel ownerPanel;
    /**
     * Modification time of the viewer file when it was last opened or reloaded; -1 until then, so
     * it matches no real time stamp.
     */
    private long lastUpdateTime;

    /**
     * Creates a content holder for DnD.
     * @param content the image content. 
     * @return holder <code>ImageHolder</code> instance.
     * @throws IllegalArgumentException if the argument is <code>null</code>.
     */
    public static ImageHolder createImageHolder(ImageContent content) {
        if (content == null)
            throw new IllegalArgumentException();

        return new HolderImpl(content);
    }

    /**
     * Walks up the parent chain; returns null while the component is not yet inside a
     * TreeEditorFrame.
     */
    private static TreeEditorFrame getFrame(Component component) {
        if (component instanceof TreeEditorFrame)
            return (TreeEditorFrame)component;

        Component parent = component.getParent();
        if (parent == null)
            return null;

        return getFrame(parent);
    }

    private static Thumbnail createThumbnail(ThumbnailManager thumbManager, TreeNode node, Image source, Rectangle trimRect, Dimension targetSize, Component ownerComponent)
            throws IOException {
        // Rejects a null for any argument before anything is registered with the manager.
        if (thumbManager == null || node == null || source == null || trimRect == null || targetSize == null || ownerComponent == null)
            throw new IllegalArgumentException();

        Thumbnail thumbnail = new Thumbnail(thumbManager, node, ownerComponent);
        // The thumbnail is added to the manager before it is rendered, so it stays registered even
        // if update throws an IOException.
        thumbManager.add(thumbnail);
        thumbnail.update(source, trimRect, targetSize);

        return thumbnail;
    }

    /**
     * Both stream getters return the content's own input stream, and the tool tip is just the file
     * name.
     */
    private static class HolderImpl implements ImageHolder {
        private ImageContent content;

        public HolderImpl(ImageContent content) {
            if (content == null)
                throw new IllegalArgumentException();

            this.content = content;
        }

        public boolean isImageContent() {
            return true;
        }

        public String getFilename() {
            return content.getFilename();
        }

        public String getToolTipText() {
            return content.getFilename();
        }

        public InputStream
                getContentInputStream(DataStore dataStore)
                        throws IOException {
            if (dataStore == null)
                throw new IllegalArgumentException();

            return content.getInputStream(dataStore);
        }

        public InputStream getImageInputStream(DataStore dataStore) throws IOException {
            if (dataStore == null)
                throw new IllegalArgumentException();

            return content.getInputStream(dataStore);
        }

        public Dimension getSize() {
            return content.getSize();
        }

        public Rectangle getTrim() {
            return content.getTrim();
        }
    }

    /**
     * The constructor.
     * @param context <code>TreeEditorContext</code> instance.
     * @param panel the owner panel.
     * @param node the owner node.
     */
    public ImageLabel(TreeEditorContext context, TreeNodePanel panel, TreeNode node) {
        super(context, panel);

        this.node = node;
        ownerPanel = panel;

        ownerFrame = null;
        // The frame is looked up lazily in checkUpdate, since the panel may not be placed in a
        // frame yet.
        lastUpdateTime = -1L;

        // Being added to the hierarchy fires ancestorAdded, which finds the frame and starts
        // listening for focus changes.
        ownerPanel.addAncestorListener(this);
    }

    /* (non-Javadoc)
     * @see jp.drarelor.treeeditor.UpdatableContentComponent#isUpdatable(jp.drarelor.treeeditor.RichContent)
     */
    public boolean isUpdatable(RichContent content) {
        if (content == null)
            throw new IllegalArgumentException();

        // Only image content is handled here; any other content type returns false.
        if (content instanceof ImageContent)
            return true;

        return false;
    }

    /* (non-Javadoc)
     * @see jp.drarelor.treeeditor.UpdatableContentComponent#update(jp.drarelor.treeeditor.RichContent)
     */
    public void update(RichContent content) {
        if (content == null)
            throw new IllegalArgumentException();

        // Nothing is copied from the argument; painting reads the node's current content again.
        repaint();
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowFocusListener#windowGainedFocus(java.awt.event.WindowEvent)
     */
    public void windowGainedFocus(WindowEvent e) {
        checkUpdate();
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowFocusListener#windowLostFocus(java.awt.event.WindowEvent)
     */
    public void windowLostFocus(WindowEvent e) {
        checkUpdate();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorAdded(javax.swing.event.AncestorEvent)
     */
    public void ancestorAdded(AncestorEvent event) {
        checkUpdate();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
     */
    public void ancestorMoved(AncestorEvent event) {
        checkUpdate();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
     */
    public void ancestorRemoved(AncestorEvent event) {
        checkUpdate();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        checkUpdate();
    }

    /* (non-Javadoc)
     * @see jp.drarelor.treeeditor.image.AbstractImageLabel#dispose()
     */
    @Override
    public void dispose() {
        // Clearing ownerPanel makes any later checkUpdate call return at once.
        if (ownerFrame != null) {
            ownerFrame.removeWindowFocusListener(this);
            ownerFrame = null;
        }

        if (ownerPanel != null) {
            ownerPanel.removeAncestorListener(this);
            ownerPanel = null;
        }

        super.dispose();
    }

    /* (non-Javadoc)
     * @see jp.drarelor.treeeditor.image.AbstractImageLabel#getContent()
     */
    @Override
    protected ImageHolder getContent() {
        // Returns null when the node holds no image content, and a new holder on every call.
        RichContent content = node.getContent();
        if (content == null)
            return null;

        if (! (content instanceof ImageContent))
            return null;

        return new HolderImpl((ImageContent)content);
    }

    /* (non-Javadoc)
     * @see jp.drarelor.treeeditor.image.AbstractImageLabel#getDnDContent(jp.drarelor.treeeditor.RichContent)
     */
    @Override
    protected ImageHolder getDnDContent(RichContent content) {
        if (content == null)
            throw new IllegalArgumentException();

        // Only image and attached content can be dragged; any other type throws.
        if (content instanceof ImageContent) { 
            return new HolderImpl((ImageContent)content);
        }

        if (content instanceof AttachedContent)
            return AttachmentLabel.createImageHolder((AttachedContent)content);

        throw new IllegalArgumentException();
    }

    /* (non-Javadoc)
     * @see jp.drarelor.treeeditor.image.AbstractImageLabel#createThumbnail(jp.drarelor.treeeditor.image.ThumbnailManager, java.awt.image.BufferedImage, java.awt.Rectangle, java.awt.Dimension)
     */
    @Override
    protected AbstractThumbnail createThumbnail(ThumbnailManager thumbManager, BufferedImage image, Rectangle trimRect, Dimension targetSize) throws IOException {
        if (thumbManager == null || image == null || trimRect == null || targetSize == null)
            throw new IllegalArgumentException();

        Thumbnail thumb = createThumbnail(thumbManager, node, image, trimRect, targetSize, this);

        return thumb;
    }

    /* (non-Javadoc)
     * @see jp.drarelor.treeeditor.image.AbstractImageLabel#openSystemViewer(java.io.File)
     */
    @Override
    protected void openSystemViewer(File viewerFile) throws IOException {
        if (viewerFile == null)
            throw new IllegalArgumentException();

        RichContent content = node.getContent();
        if (content == null)
            throw new IllegalStateException();

        if (! (content instanceof ImageContent))
            throw new IllegalStateException();

        // Recorded before the viewer opens, so only edits saved after this point differ from it
        // and trigger a reload.
        lastUpdateTime = viewerFile.lastModified();

        super.openSystemViewer(viewerFile);
    }

    /**
     * Every focus, ancestor and timer event ends here; it reloads the node when the viewer file
     * changed since it was opened or last reloaded.
     */
    private void checkUpdate() {
        if (ownerPanel == null)
            return;

        // The focus listener is added once, the first time the frame is found.
        if (ownerFrame == null) {
            ownerFrame = getFrame(ownerPanel);
            if (ownerFrame == null)
                return;

            ownerFrame.addWindowFocusListener(this);
        }

        File vf= getViewerFile();
        if (vf == null)
            return;

        // An unchanged time stamp means the file holds what the node already shows.
        if (vf.lastModified() == lastUpdateTime)
            return;

        /* If the viewer file is not readable,
         * check again after UPDATE_INTERVAL. */
        if (! vf.canRead()) {
            // One-shot timer that calls actionPerformed, and so this method, again. Each call that
            // finds the file unreadable starts its own timer.
            Timer timer = new Timer(UPDATE_INTERVAL, this);
            timer.setRepeats(false);
            timer.start();

            return;
        }

        try {
            reload(vf);
            // Updated only after a successful reload; after an IOException the old time stays, so
            // the next event tries again.
            lastUpdateTime = vf.lastModified();
        }
        catch (IOException e) {
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }

        return;
    }

    /**
     * Reloads the content of the image node.
     * @param file the image file. 
     * @throws IllegalArgumentException if the argument is <code>null</code>.
     * @throws IOException failed to load the image file.
     */
    public void reload(File file) throws IOException {
        // Requires ownerFrame to have been set by checkUpdate; it is read here without a null
        // check.
        if (file == null)
            throw new IllegalArgumentException();

        InputStream contentIn = null;
        try {
            // The stream is opened before the content checks, and the finally block closes it on
            // the early returns as well.
            contentIn = new FileInputStream(file);

            DataStore dataStore = ownerFrame.getModel().getDataStore();
            FileManager fileManager = ownerFrame.getContext().getSystemModelContext().getFileManager();

            RichContent content = node.getContent();
            if (content == null)
                return;
            if (! (content instanceof ImageContent))
                return;

            ImageContent c = (ImageContent)content;

            /* Reloads the attached file. */
            SetImageOp op =
                new SetImageOp(
                        node, fileManager, dataStore, c.getFilename(),
                        new BufferedInputStream(contentIn));
            // The new image data is applied by running the operation through the editor context
            // rather than by changing the node directly.
            ownerFrame.getContext().execute(op);
        }
        finally {
            TreeNodeDataManager.close(contentIn);
        }
    }
}

/*
 * Shows an attached file as a tree node's content label, wrapping the node's AttachedContent in a
 * private ImageHolder so the inherited image-label code can draw its stored thumbnail, with the
 * filename painted to its right. It also watches the file opened in the system viewer. Window
 * focus changes, ancestor events on the owner panel and a one-shot retry timer all lead to
 * checkUpdate. checkUpdate compares the viewer file's modification time with lastUpdateTime and,
 * when they differ, reloads the file into the node through a SetContentOp executed on the frame's
 * context. The owner frame is found on the first check, and dispose removes both listeners.
 */
package jp.drarelor.treeeditor.attachment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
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
import jp.drarelor.treeeditor.image.AbstractImageLabel;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.image.ImageHolder;
import jp.drarelor.treeeditor.image.ImageLabel;
import jp.drarelor.treeeditor.image.ThumbnailManager;

/**
 * <p>ツリーエディタの枝のコンテントコンポーネントとして添付ファイルを提供するためのクラスです。</p>
 */
public class AttachmentLabel extends AbstractImageLabel
    implements WindowFocusListener, ActionListener, AncestorListener,
    			UpdatableContentComponent {
    // -----------------------------------------------------------------
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** 更新間隔 */
    private static final int UPDATE_INTERVAL = 5 * 60000; // 5分

    // =================================================================
    // 内部クラス
    // =================================================================

    private static class HolderImpl implements ImageHolder {
    	// オーナクラスからのみ生成・使用可能
    	// -------------------------------------------------------------
    	// コンストラクタ
    	// -------------------------------------------------------------
        public HolderImpl(AttachedContent content) {
        	// Rejecting null here lets every getter below use content without a check.
        	if (content == null) { throw new IllegalArgumentException(); }
            this.content = content;
        }
    	// -------------------------------------------------------------
        // メンバ変数
    	// -------------------------------------------------------------
        private AttachedContent content;
    	// -------------------------------------------------------------
        // メンバメソッド
    	// -------------------------------------------------------------
        @Override
        public boolean isImageContent() { return false; }

        @Override
        public String getFilename() {
        	return content.getFilename();
        }

        @Override
        public String getToolTipText() { return content.getFilename(); }

        @Override
        public InputStream getContentInputStream(DataStore dataStore) throws IOException {
        	if (dataStore == null) { throw new IllegalArgumentException(); }
            // Returns the attachment's full stored bytes from the given data store.
            return content.getContentInputStream(dataStore);
        }

        @Override
        public InputStream getImageInputStream(DataStore dataStore) throws IOException {
        	if (dataStore == null) { throw new IllegalArgumentException(); }
            // The image stream is the attachment's stored thumbnail, not the file itself, so the
            // label draws a preview without decoding the attached file.
            return content.getThumbnailInputStream(dataStore);
        }

        /**
         * An attachment holder keeps no size or trim; both getters return null.
         */
        @Override
        public Dimension getSize() { return null; }

        @Override
        public Rectangle getTrim() { return null; }
    }
    // =================================================================
    // 静的メソッド
    // =================================================================
    /**
     * <p>指定の添付ファイルのImageHolderを作成します。</p>
     */
	public static ImageHolder createImageHolder(AttachedContent content) {
    	if (content == null) { throw new IllegalArgumentException(); }
	    return new HolderImpl(content);
	}
	// -----------------------------------------------------------------
    /**
     * <p>指定のコンポーネントの先祖の内、TreeEditorFrameクラスのコンポーネントを
     * 探索し、返します。（見つからない場合はnullを返します。）</p>
     */
    private static TreeEditorFrame getFrame(Component component) {
        // Walks the getParent chain recursively until it reaches a TreeEditorFrame.
        if (component instanceof TreeEditorFrame) {
            return (TreeEditorFrame) component;
        }
        Component parent = component.getParent();
        // Reaching a root with no TreeEditorFrame, such as a panel not yet placed in a window,
        // gives null.
        if (parent == null) {
            return null;
        }
        return getFrame(parent);
    }
    // -----------------------------------------------------------------
    /**
     * <p>サムネイル画像を作成します。</p>
     */
    private static AttachmentThumbnail createThumbnail(ThumbnailManager thumbManager, TreeNode node,
                                Image source, Rectangle trimRect, Dimension targetSize, Component ownerComponent) throws IOException {
    	if (thumbManager == null
        		|| node == null
        		|| source == null
        		|| trimRect == null
        		|| targetSize == null
        		|| ownerComponent == null) {
    		throw new IllegalArgumentException();
    	}
        // サムネイルを生成し、マネージャに登録
        AttachmentThumbnail thumbnail = new AttachmentThumbnail(thumbManager, node, ownerComponent);
        // The thumbnail is registered with the manager first and then filled by update with the
        // source, trim rectangle and target size.
        thumbManager.add(thumbnail);
        thumbnail.update(source, trimRect, targetSize);
        return thumbnail;
    }
    // =================================================================
    // インスタンスメンバ
    // =================================================================
    // コンストラクタ
	// -----------------------------------------------------------------
    public AttachmentLabel(TreeEditorContext context, TreeNodePanel panel, TreeNode node) {
		super(context, panel);
        this.node = node;
        ownerPanel = panel;
        ownerFrame = null;
        // File.lastModified never returns -1 (a missing file gives 0), so the first viewer file
        // checked never matches and counts as changed.
        lastUpdateTime = -1L;
        // Listening on the panel makes adding, moving or removing its ancestors trigger
        // checkUpdate.
        ownerPanel.addAncestorListener(this);
	}
	// -----------------------------------------------------------------
    // メンバ変数
	// -----------------------------------------------------------------
    /** 対象ノード */
    private TreeNode node;

    /**
     * Left null until checkUpdate finds it, because the panel may not yet be inside a frame when
     * the label is built.
     */
    private TreeEditorFrame ownerFrame;
    private TreeNodePanel ownerPanel;
    /**
     * Modification time of the viewer file when it was last opened or reloaded.
     */
    private long lastUpdateTime;
    // -----------------------------------------------------------------
    // メンバメソッド
	// -----------------------------------------------------------------
    @Override
    public boolean isUpdatable(RichContent content) {
        if (content == null) { throw new IllegalArgumentException(); }
        // Only attachments can be shown in place; any other content type gives false.
        if (content instanceof AttachedContent) {
            return true;
        }
        return false;
    }
    // -----------------------------------------------------------------
    @Override
    public void update(RichContent content) {
    	if (content == null) { throw new IllegalArgumentException(); }
        // Repainting is enough because getContent rereads the node's content on every call.
        repaint();
    }
    // -----------------------------------------------------------------
    @Override
    public void windowGainedFocus(WindowEvent e) {
        // All six event callbacks lead to checkUpdate, so, for example, returning focus to the
        // editor after saving in an external viewer starts the reload check.
        checkUpdate();
    }
    // -----------------------------------------------------------------
    @Override
    public void windowLostFocus(WindowEvent e) {
        checkUpdate();
    }
    // -----------------------------------------------------------------
    @Override
    public void ancestorAdded(AncestorEvent event) {
        checkUpdate();
    }
    // -----------------------------------------------------------------
    @Override
    public void ancestorMoved(AncestorEvent event) {
        checkUpdate();
    }
    // -----------------------------------------------------------------
    @Override
    public void ancestorRemoved(AncestorEvent event) {
        checkUpdate();
    }
    // -----------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        // Fired by the one-shot retry timer that checkUpdate starts for an unreadable file.
        checkUpdate();
    }
    // -----------------------------------------------------------------
    /**
     * <p>廃棄時におこなう処理です。</p>
     */
    @Override
    public void dispose() {
        // Detaching from frame and panel stops events reaching a discarded label. The null
        // ownerPanel also makes any later checkUpdate call, such as from a pending timer, return
        // at once.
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
    // -----------------------------------------------------------------
    /**
     * <p>現在のコンテントを取得します。</p>
     */
    @Override
    protected ImageHolder getContent() {
        // Builds a new HolderImpl on each call from the node's current content. It returns null
        // when the node holds no attachment.
        RichContent content = node.getContent();
        if (content == null) {
            return null;
        }
        if (!(content instanceof AttachedContent)) {
            return null;
        }
        return new HolderImpl((AttachedContent) content);
    }
    // -----------------------------------------------------------------
    @Override
    protected ImageHolder getDnDContent(RichContent content) {
    	if (content == null) { throw new IllegalArgumentException(); }
        // AttachedContentなら本クラスを使用したImageHolderを返す
        if (content instanceof AttachedContent) {
            return new HolderImpl((AttachedContent) content);
        } 
        // それ以外にはImageLabelを使用したImageHolderを返す（画像のみに対応）
        else if (content instanceof ImageContent) {
        	return ImageLabel.createImageHolder((ImageContent) content);
        }
        throw new IllegalArgumentException();
    }
    // -----------------------------------------------------------------
    @Override
    protected AbstractThumbnail createThumbnail(ThumbnailManager thumbManager, 
    		BufferedImage image, Rectangle trimRect, Dimension targetSize) throws IOException {
    	if (thumbManager == null || image == null || trimRect == null || targetSize == null) {
    		throw new IllegalArgumentException();
    	}
        // Passes this label's node and the label itself as owner component to the static helper.
        AttachmentThumbnail thumb = createThumbnail(thumbManager, node, image, trimRect, targetSize, this);
        return thumb;
    }
    // -----------------------------------------------------------------
    @Override
    protected void openSystemViewer(File viewerFile) throws IOException {
    	if (viewerFile == null) { throw new IllegalArgumentException(); }
        // AttachedContentからタイムスタンプを取得し、設定しておく
        RichContent content = node.getContent();
        if (content == null) {
            throw new IllegalStateException();
        }
        // The node must hold an attachment; otherwise IllegalStateException is thrown before the
        // viewer opens.
        if (!(content instanceof AttachedContent)) {
            throw new IllegalStateException();
        }
        AttachedContent c = (AttachedContent) content;
        // Stamping the viewer file with the content's update time and recording the value read
        // back, which the file system may round, means checkUpdate treats the freshly written file
        // as unchanged.
        viewerFile.setLastModified(c.getUpdateTime());
        lastUpdateTime = viewerFile.lastModified(); // updateTimeをlastUpdateTimeに設定
        super.openSystemViewer(viewerFile);
    }
    // -----------------------------------------------------------------
    @Override
    protected void paintRight(Graphics g, Dimension size, int x) {
    	if (g == null || size == null) { throw new IllegalArgumentException(); }
        // ファイル名を描画
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.black);
        String filename = getContent().getFilename();
        // Centers the text vertically: with size.height 20 and a font height of 14, y is
        // (20+4-14)/2 = 5, and the baseline drawn below is 5+14-2 = 17.
        int y = (size.height + 4 - fm.getHeight()) / 2;
        g.drawString(filename, x + 2, y + fm.getHeight() - 2);
    }
    // -----------------------------------------------------------------
    /**
     * <p>添付ファイルが更新されている時、再読込します。</p>
     */
    private void checkUpdate() {
        // A disposed label (ownerPanel null) does nothing.
        if (ownerPanel == null) { return; }
        // The frame lookup and focus-listener registration run only once, because ownerFrame stays
        // set afterwards.
        if (ownerFrame == null) {
            ownerFrame = getFrame(ownerPanel);
            if (ownerFrame == null) { return; }
            ownerFrame.addWindowFocusListener(this);
        }
        File vf = getViewerFile();
        // No viewer file means the attachment has not been opened in a viewer, so there is nothing
        // to compare.
        if (vf == null) { return; }
    	if (vf.lastModified() == lastUpdateTime) { return; }
        // An unreadable file is checked again once after UPDATE_INTERVAL (300000 ms, five minutes)
        // through actionPerformed, and not repeatedly.
        if (! vf.canRead()) {
            // 読み込めない場合は後で再確認するため、タイマをセット
            Timer timer = new Timer(UPDATE_INTERVAL, this);
            timer.setRepeats(false);
            timer.start();
            return;
        }
        try {
            reload(vf);
            // The time is recorded only after a successful reload, so a failed reload is tried
            // again on the next event.
            lastUpdateTime = vf.lastModified();
        } catch (IOException e) {
            // Errors go to a dialog instead of being thrown, because the callers are event
            // callbacks.
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }
    }
    // -----------------------------------------------------------------
    /**
     * <p>指定のファイルを添付ファイルの内容として読み込みます。</p>
     * @param file 読み込むファイル
     * @throws IOException 読み込みに失敗した場合
     */
    public void reload(File file) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException();
        }
        InputStream contentIn = null;
        try {
            contentIn = new FileInputStream(file);
            // Uses ownerFrame, so it needs checkUpdate to have found the frame first.
            DataStore dataStore = ownerFrame.getModel().getDataStore();
            FileManager fileManager = ownerFrame.getContext()
                                        .getSystemModelContext().getFileManager();
            RichContent content = node.getContent();
            // If the node no longer holds an attachment, nothing changes. The finally block still
            // closes the stream.
            if (content == null || !(content instanceof AttachedContent)) {
                return;
            }
            AttachedContent c = (AttachedContent) content;
            // The new content keeps the existing filename and takes the file's modification time
            // as its update time.
            SetContentOp op = new SetContentOp(node, 
                    fileManager, dataStore, c.getFilename(), 
                    file.lastModified(), new BufferedInputStream(contentIn));
            ownerFrame.getContext().execute(op);
        } finally {
            // Closes the stream on success, on failure and on the early return. The operation must
            // therefore read it during execute.
            TreeNodeDataManager.close(contentIn);
        }
    }
}

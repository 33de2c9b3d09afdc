/*
 * Handles drag-and-drop for the tree editor panel, acting as gesture recogniser callback, drop
 * target listener and drag source listener at once. A drag starts when a subclass supplies a
 * transferable from getDragSource; that transferable is kept and disposed only when the following
 * drag ends. During a drop, dragEnter and dragOver ask the subclass for the target under the
 * cursor and remember it in lastSelectedData, and drop acts on that remembered target. A target
 * without a panel opens the dropped model files in a frame. A target with a panel runs a DnDTask,
 * which may ask the user to choose between a link and a paste, extracts nodes and copies them in
 * at the panel's insert position. The static helpers build that choice dialog and turn transferred
 * data into Link arrays.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.action.FocusRequester;
import jp.drarelor.treeeditor.action.LoadActionListener;
import jp.drarelor.treeeditor.action.LoadTask;
import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.link.LinkResolverManager;
import jp.drarelor.treeeditor.op.CopyNodeOp;
import jp.drarelor.treeeditor.op.OpUtils;

import org.apache.commons.lang3.SystemUtils;

/**
 * T is the transferable handed to startDrag; it must be disposable because dragDropEnd calls
 * dispose on it once it has been retired.
 */
public abstract class AbstractDnDManager<T extends DisposableTransferable>
implements DragGestureListener, DropTargetListener, DragSourceListener {

    /** リンク形式のマスク */
    private static final int LINK_TYPE_MASK = 0x1000;

    /** リンク形式: テキスト、絶対パスによるリンク */
    public static final int LINK_TYPE_FILESYSTEM_ABSOLUTE = LINK_TYPE_MASK + 1;

    /** リンク形式: テキスト、相対パスによるリンク */
    public static final int LINK_TYPE_FILESYSTEM_RELATIVE = LINK_TYPE_MASK + 2;

    /** リンク形式: テキスト、ネットワークURLによるリンク */
    public static final int LINK_TYPE_NETWORK_URL = LINK_TYPE_MASK + 3;

    /** リンク形式: リンク、ノードへのリンク */
    public static final int LINK_TYPE_NODE = LINK_TYPE_MASK + 4;

    /**
     * リンク形式選択ダイアログの準備
     * 
     * @param dlg  項目を追加するダイアログ
     * @param target 転送オブジェクト
     * @param enableLink リンク抽出フラグ
     * @param linkResolver リンクリゾルバのマネージャ
     * @return リンク形式の項目を追加した場合は<code>true</code>
     * @throws IllegalArgumentException
     *    いずれかの引数が<code>null</code>の場合
     * @throws IOException ファイル入出力関連のエラーが発生した場合
     * @throws UnsupportedFlavorException サポートされていない形式のデータを扱っているなら
     */
    public static boolean prepareSelectionDialog(TypeSelectionDialog dlg, Object target,
            boolean enableLink, LinkResolverManager linkResolver)
            throws IOException, UnsupportedFlavorException {
        // All three arguments are required, even though linkResolver is consulted only in the
        // file-list case.
        if (dlg == null || target == null || linkResolver == null) {
            throw new IllegalArgumentException();
        }
        // A node array from an internal drag always gets the node-link option, whatever enableLink
        // says.
        if (target instanceof TreeNode[]) {
            dlg.addItem("ノードへのリンク(L)", 'L', LINK_TYPE_NODE);
            return true;
        } else if (target instanceof Transferable) {
            Transferable trans = (Transferable) target;
            // The dummy link only serves to ask the resolver whether file links are enabled at
            // all; it never refers to a real file.
            Link dummyFileLink = new Link("file:///dummy", "file:///dummy");
            // File links are offered only for a real file list: data that also carries the XML
            // node flavor is excluded, the drop action must allow linking, and the resolver must
            // accept file links. If any test fails, the string check below is still tried.
            if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor) &&
                    !trans.isDataFlavorSupported(TransferableNode.getXmlFlavor()) &&
                    enableLink && linkResolver.isEnable(dummyFileLink)) {
                dlg.addItem("絶対パスによるリンク(A)", 'A', LINK_TYPE_FILESYSTEM_ABSOLUTE);
                dlg.addItem("相対パスによるリンク(R)", 'R', LINK_TYPE_FILESYSTEM_RELATIVE);
                return true;
            } else if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String data = (String) trans.getTransferData(DataFlavor.stringFlavor);
                data = data.toLowerCase();
                if (data.startsWith("http://") || data.startsWith("https://")) {
                    dlg.addItem("URLによるリンク(L)", 'L', LINK_TYPE_NETWORK_URL);
                    return true;
                }
            }
        }
        // False means no option was added, so the caller skips the dialog and uses the default
        // paste.
        return false;
    }

    /**
     * 転送されてきたデータから、リンク情報を取り出します。
     * 
     * @param linkType リンクの種類
     * @param context コンテキスト
     * @param target 転送されたデータ
     * @return リンク情報の配列
     * @throws IllegalArgumentException
     *     contextまたはtargetが<code>null</code>の場合
     * @throws IOException ファイル入出力関連エラーが発生した場合
     * @throws UnsupportedFlavorException サポートされていない形式のデータを扱っているなら
     */
    public static Link[] getLinkURLs(int linkType, TreeEditorFrame context, Object target)
            throws IOException, UnsupportedFlavorException {
        // linkType is checked against the constants below; context supplies both the model and the
        // resolver used for node links.
        if (context == null || target == null) {
            throw new IllegalArgumentException();
        }
        // Each branch checks that target has the shape its link type needs and throws
        // IllegalArgumentException otherwise, so a mismatched type and target never reach
        // getTransferData.
        if (linkType == LINK_TYPE_NODE) {
            if (!(target instanceof TreeNode[])) {
                throw new IllegalArgumentException();
            }
            TreeNode[] nodes = (TreeNode[]) target;
            ArrayList<Link> retList = new ArrayList<Link>();
            // One link per node, in array order, each built by the resolver relative to the
            // frame's current model.
            for (TreeNode node : nodes) {
                retList.add(new Link(
                        context.getContext().getLinkResolverManager()
                            .getURL(context.getModel(), node)
                ));
            }
            return retList.toArray(new Link[0]);
        } else if (linkType == LINK_TYPE_FILESYSTEM_ABSOLUTE) {
            if (!(target instanceof Transferable)) {
                throw new IllegalArgumentException();
            }
            Transferable trans = (Transferable) target;
            if (!trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                throw new IllegalArgumentException();
            }
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) trans.getTransferData(DataFlavor.javaFileListFlavor);
            ArrayList<Link> retList = new ArrayList<Link>();
            for (File file : files) {
                retList.add(new Link("file://" + file.toURI().toURL().getPath()));
            }
            return retList.toArray(new Link[0]);
        } else if (linkType == LINK_TYPE_FILESYSTEM_RELATIVE) {
            if (!(target instanceof Transferable)) {
                throw new IllegalArgumentException();
            }
            Transferable trans = (Transferable) target;
            if (!trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                throw new IllegalArgumentException();
            }
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) trans.getTransferData(DataFlavor.javaFileListFlavor);
            ArrayList<Link> retList = new ArrayList<Link>();
            for (File file : files) {
                // The relative path is computed by the frame and paired with the absolute file URL
                // as a second argument, the same two-argument form used for the dummy link above.
                retList.add(new Link(
                        "file:" + context.getRelativePath(file),
                        file.toURI().toURL().toExternalForm()
                ));
            }
            return retList.toArray(new Link[0]);
        } else if (linkType == LINK_TYPE_NETWORK_URL) {
            if (!(target instanceof Transferable)) {
                throw new IllegalArgumentException();
            }
            Transferable trans = (Transferable) target;
            if (!trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                throw new IllegalArgumentException();
            }
            String text = (String) trans.getTransferData(DataFlavor.stringFlavor);
            // The whole string becomes one link exactly as dropped, without trimming or
            // lower-casing.
            return new Link[] {new Link(text)};
        } else {
            // Any other value, including non-link dialog values, is rejected.
            throw new IllegalArgumentException();
        }
    }

    /**
     * 与えられた値がリンク形式か調べます。
     * 
     * @param type 調べる値
     * @return リンク形式なら<code>true</code>
     */
    public static boolean isLinkType(Integer type) {
        // A null choice, such as a closed dialog, is never a link type.
        if (type == null) return false;
        // Only the mask bit is tested, so 0x1004 & 0x1000 is non-zero and counts as a link, while
        // a value without that bit does not.
        if ((type & LINK_TYPE_MASK) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /** オーナー */
    private TreeEditorPanel owner;

    /**
     * Transferable of the drag in progress, set when a gesture is recognised and moved to
     * prevCurrentTrans when the drag ends.
     */
    private T currentTrans;

    /**
     * Transferable of the last finished drag; it stays undisposed until the next drag ends.
     */
    private T prevCurrentTrans;

    /**
     * Target computed by the last dragEnter or dragOver; drop acts on this value and rejects when
     * it is null.
     */
    private SelectedData lastSelectedData;

    /**
     * 新しいDnDマネージャを作成します。
     * 
     * @param owner オーナーパネル
     * @param dragSourceComp ドラッグとしてイベントを検知するコンポーネント、または<code>null</code>
     * @throws IllegalArgumentException
     *     ownerが<code>null</code>の場合
     */
    public AbstractDnDManager(TreeEditorPanel owner,
            Component dragSourceComp) {
        // owner is needed later to find the frame, its context and its model.
        if (owner == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.currentTrans = null;
        this.prevCurrentTrans = null;
        this.lastSelectedData = null;

        // DnD検出マネージャ
        if (dragSourceComp != null) {
            // With no component, no gesture recogniser is created and this manager only handles
            // drops. The recogniser reports copy, move and link gestures to dragGestureRecognized.
            DragSource dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(dragSourceComp,
                    DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, this);
        }
    }

    /**
     * 新しいDnDマネージャを作成します。
     * ドロップディスパッチャも同時に作成されます。
     * 
     * @param owner オーナーパネル
     * @param dragSourceComp ドラッグとしてイベントを検知するコンポーネント、または<code>null</code>
     * @param dropTargetComp ドロップとしてイベントを検知するコンポーネント、または<code>null</code>
     * @throws IllegalArgumentException
     *     ownerが<code>null</code>の場合
     */
    public AbstractDnDManager(TreeEditorPanel owner,
            Component dragSourceComp, Component dropTargetComp) {
        // The target object is not stored; this manager is passed to it as the listener, with
        // copy, move and link allowed.
        this(owner, dragSourceComp);

        // ドロップディスパッチャ
        new FixedDropTarget(dropTargetComp,
                DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK,
                this, true);
    }

    @Override
    public final void dragEnter(DropTargetDragEvent dtde) {
        // The subclass decides from the source, point and data whether this spot can take the
        // drop; null rejects it.
        SelectedData data = getSelectedData(dtde.getSource(), dtde.getLocation(), dtde.getTransferable());
        if (data == null) {
            dtde.rejectDrag();
            return;
        }
        //設定
        dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
        lastSelectedData = data;
    }

    @Override
    public final void dragOver(DropTargetDragEvent dtde) {
        // Re-evaluated on every move, so the insert marker follows the cursor.
        SelectedData data = getSelectedData(dtde.getSource(), dtde.getLocation(), dtde.getTransferable());
        if (data == null) {
            // Clearing the remembered target makes drop reject a release at this point.
            lastSelectedData = null;	// ここで離されたら落とさない
            dtde.rejectDrag();
            return;
        }
        // A window-opening target has no panel to mark, so any existing insert marker is cleared
        // instead.
        if (data.isOpenFile()) {
            resetTarget();
        } else {
            int position = data.getPosition();
            TreeNodePanel currentPanel = data.getPanel();
            currentPanel.setInsertPosition(position);
        }
        lastSelectedData = data;
    }

    @Override
    public final void dragExit(DropTargetEvent dte) {
        // Leaving the component clears both the marker and the remembered target, so a later drop
        // outside is rejected.
        resetTarget();
        lastSelectedData = null;
    }

    @Override
    public final void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public final void drop(DropTargetDropEvent dtde) {
        // The drop uses the target found during the last drag event rather than recomputing it at
        // the drop point.
        SelectedData data = lastSelectedData;
        if (data == null) {
            dtde.rejectDrop();
            return;
        }
        // The drop is accepted before invokeDrop reads the transfer data, as AWT requires
        // acceptDrop before the data is retrieved.
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
        invokeDrop(dtde, data);
    }

    @Override
    public final void dragDropEnd(DragSourceDropEvent dsde) {
        // The subclass hook runs first. The transferable of the drag before this one is then
        // disposed, and this drag's transferable is retired in its place. For example, after drag
        // A ends, prev holds A; after drag B ends, A is disposed and prev holds B.
        dragDropEnd();
        if (prevCurrentTrans != null) {
            prevCurrentTrans.dispose();
            prevCurrentTrans = null;
        }
        prevCurrentTrans = currentTrans;
        currentTrans = null;
    }

    @Override
    public final void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public final void dragExit(DragSourceEvent dse) {
    }

    @Override
    public final void dragOver(DragSourceDragEvent dsde) {
    }

    @Override
    public final void dropActionChanged(DragSourceDragEvent dsde) {
    }

    @Override
    public final void dragGestureRecognized(DragGestureEvent dge) {
        // A null transferable means this gesture does not start a drag.
        currentTrans = getDragSource(dge);
        if (currentTrans == null) {
            return;
        }
        // Only the cursor is chosen here: the link cursor when the gesture includes the link
        // action, otherwise the copy cursor, which is also used for moves.
        if ((dge.getDragAction() & DnDConstants.ACTION_LINK) == 0) {
            dge.startDrag(DragSource.DefaultCopyDrop, currentTrans, this);
        } else {
            dge.startDrag(DragSource.DefaultLinkDrop, currentTrans, this);
        }
    }

    /**
     * ドラッグ転送可能なオブジェクトを取得します。
     * 
     * @param dge ドラッグジェスチャイベント
     * @return 転送可能なオブジェクト、または<code>null</code>
     */
    protected abstract T getDragSource(DragGestureEvent dge);

    /**
     * ドロップイベントが発生した状態で選択されたオブジェクトを検索します。
     * 
     * @param src イベントのソースオブジェクト
     * @param pt ドロップされた位置
     * @param trans ドロップされたデータ
     * @return 選択されたオブジェクト、または<code>null</code>
     */
    protected abstract SelectedData getSelectedData(Object src, Point pt, Transferable trans);

    /**
     * 読み込み可能なドロップデータを取り出し、読み込みを実行します。
     * 
     * @param e ドロップイベント
     * @param data 選択データ
     * @throws IllegalArgumentException
     *     いずれかの引数が<code>null</code>の場合
     */
    protected void invokeDrop(DropTargetDropEvent e, SelectedData data) {
        // Both branches report completion to the event: this one in the finally block, the task
        // one through finished.
        if (e == null || data == null) {
            throw new IllegalArgumentException();
        }
        if (data.isOpenFile()) { // 新しいウィンドウを開く
            boolean completed = false;
            try {
                Transferable t = e.getTransferable();
                DataFlavor supportedFlavor = null;
                // Finding a flavor also checks that every dropped file has a loader, so a null
                // result leaves completed false and nothing is opened.
                if ((supportedFlavor = getTreeEditorFileDataFlavor(t)) != null) {
                    TreeEditorFrame parent = TreeEditorFrame.getFrame(owner);
                    // A file list opens each file by absolute path; otherwise the whole string is
                    // treated as a single path.
                    if (supportedFlavor.equals(DataFlavor.javaFileListFlavor)) {
                        @SuppressWarnings("unchecked")
                        List<File> fileList = (List<File>) t.getTransferData(supportedFlavor);
                        for (int i = 0; i < fileList.size(); i++) {
                            File f = fileList.get(i);
                            open(parent.getContext().getModelTypeManager().getLocation(f.getAbsolutePath()));
                        }
                    } else {
                        String path = t.getTransferData(supportedFlavor).toString();
                        open(parent.getContext().getModelTypeManager().getLocation(path));
                    }
                    // Reached only when every open call has returned; an exception skips it and
                    // the drop is reported as failed.
                    completed = true;
                }
            } catch (IOException ex) {
                // I/O and flavor errors are shown to the user instead of being propagated to the
                // drop machinery.
                new ExceptionDialog(ex).show();
            } catch (UnsupportedFlavorException ex) {
                new ExceptionDialog(ex).show();
            } finally {
                // Always runs, so the drop source gets its result and the marker and remembered
                // target are cleared even after an error.
                e.dropComplete(completed);
                resetTarget();
                lastSelectedData = null;
            }
        } else { // タスクを実行
            // Panel targets go through a task that may show a dialog and copy nodes before
            // reporting completion.
            DnDTask task = new DnDTask(data.getPanel(), e);
            task.execute();
        }
    }

    /**
     * 読み込み可能なデータのフレーバーを取得します。
     * 
     * @param t 渡されたオブジェクト
     * @return 読み込み可能なオブジェクト、または<code>null</code>
     */
    protected DataFlavor getTreeEditorFileDataFlavor(Transferable t) {
        // Returns the file-list flavor, the string flavor, or null, checking them in that order.
        if (t == null) return null;
        // ファイルリストフレーバーの取り出し
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            try {
                @SuppressWarnings("unchecked")
                List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
                // A null file list is accepted on macOS without any loader check and rejected
                // elsewhere.
                if (fileList == null) { // Macの場合
                    if (SystemUtils.IS_OS_MAC_OSX) {
                        return DataFlavor.javaFileListFlavor;
                    } else {
                        return null;
                    }
                }
                // One file without a loader rejects the whole list: for [a, b] where only a has a
                // loader, the result is null.
                for (int i = 0; i < fileList.size(); i++) {
                    File file = fileList.get(i);
                    // The loader check uses the canonical path, while invokeDrop opens by absolute
                    // path.
                    String path = file.getCanonicalPath();
                    if (getContext().getModelTypeManager().getLoader(path) == null) {
                        return null;
                    }
                }
                return DataFlavor.javaFileListFlavor;
            } catch (IOException e) {
                // An I/O error rejects the drop at once, but a flavor error falls through to the
                // string check.
                return null;
            } catch (UnsupportedFlavorException e) {
            }
        }
        // A dropped string is treated as a path and accepted only if some loader handles it.
        if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                String path = (String) t.getTransferData(DataFlavor.stringFlavor);
                if (getContext().getModelTypeManager().getLoader(path) == null) {
                    return null;
                }
                return DataFlavor.stringFlavor;
            } catch (IOException e) {
            } catch (UnsupportedFlavorException e) {
            }
        }
        return null;
    }

    /**
     * 状態を初期化します。
     */
    protected void resetTarget() {
    }

    /**
     * Hook called at the start of dragDropEnd, before the transferables are rotated; it does
     * nothing by default.
     */
    protected void dragDropEnd() {
    }

    /**
     * オーナーパネルを取得します。
     * 
     * @return オーナーパネル
     */
    protected TreeEditorPanel getPanel() {
        // Exposes the owner panel to subclasses.
        return owner;
    }

    /**
     * 選択データを格納します。
     */
    protected class SelectedData {

        /** 選択位置のパネル */
        private TreeNodePanel panel;
        /** 選択位置*/
        private int position;

        /**
         * インスタンスを初期化します。
         * 
         * @param panel パネル
         * @param position 位置
         * @throws IllegalArgumentException
         *     panelが<code>null</code>の場合
         */
        public SelectedData(TreeNodePanel panel, int position) {
            // A panel is required here; only the no-argument constructor creates a window-opening
            // target.
            if (panel == null) {
                throw new IllegalArgumentException();
            }
            this.panel = panel;
            this.position = position;
        }

        /**
         * 新しいウィンドウを開くための選択データを作成します。
         */
        public SelectedData() {
            // The null panel is what marks this target as opening a file; position 0 is never read
            // in that case.
            this.panel = null;
            this.position = 0;
        }

        /**
         * パネルを取得します。
         * 
         * @return パネル
         */
        public TreeNodePanel getPanel() {
            return panel;
        }

        /**
         * 位置を取得します。
         * 
         * @return 位置
         */
        public int getPosition() {
            return position;
        }

        /**
         * 新しいウィンドウを開くか調べます。
         * 
         * @return 新しいウィンドウを開くならtrue
         */
        public boolean isOpenFile() {
            // Depends only on whether a panel is present, matching the two constructors.
            if (panel == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * コンテキストを取得します。
     * @return コンテキスト
     */
    private TreeEditorContext getContext() {
        // The frame is looked up from the owner on every call, so the current context is always
        // used.
        TreeEditorFrame frame = TreeEditorFrame.getFrame(owner);
        TreeEditorContext ctx = frame.getContext();
        // A frame without a context cannot load or copy anything, so this fails fast with
        // IllegalStateException.
        if (ctx == null) {
            throw new IllegalStateException();
        }
        return ctx;
    }

    /**
     * モデルファイルのオープンをタスクとして実行します。
     *
     * @param file オープンするファイル
     * @throws IOException ロードエラーが生じた場合
     * @throws IllegalArgumentException fileがnullの場合
     */
    private void open(ModelLocation file) throws IOException {
        // Called once per dropped file from invokeDrop.
        if (file == null) {
            throw new IllegalArgumentException();
        }
        TreeEditorFrame parent = TreeEditorFrame.getFrame(owner);
        // If the frame reports that the location cannot be loaded, the file is skipped without an
        // error.
        if (! LoadActionListener.checkLoadable(parent, null, file)) {
            return;
        }
        // Mode 1 loads into the current frame when it is empty; mode 2 creates a new frame from
        // the parent's update service and loads into it.
        int loadMode = 0;
        TreeEditorFrame loadTargetFrame = null;
        if (parent.isEmpty()) {
            // 現在のフレームに読み込む
            loadMode = 1;
            loadTargetFrame = parent;
        } else {
            // 新しいフレームに読み込む
            loadMode = 2;
            loadTargetFrame = TreeEditor.createNewFrame(
                    parent.getUpdateServiceLoader(), parent.getUpdateService()
            );
        }
        String path = file.toString();
        // The call waits for the load to finish, so with several dropped files the loads run one
        // after another.
        parent.startTaskAndWait(new LoadTask(loadMode, loadTargetFrame, path, parent.getNewBounds()));
        // Focus is requested later on the event thread, and only for a newly created frame.
        if (parent != loadTargetFrame) {
            SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
        }
    }

    /**
     * インポートタスクを定義します。
     */
    protected abstract class AbstractDnDTask implements Task {

        /** カレントパネル */
        private TreeNodePanel currentPanel;

        /** データフレーバー */
        private Object transObj;

        /** ドロップ可否の結果 */
        private boolean completed;

        /** 処理に失敗した例外 */
        private Exception reason;

        /**
         * インスタンスを作成します。
         * 
         * @param currentPanel ドロップ対象のパネル
         */
        public AbstractDnDTask(TreeNodePanel currentPanel) {
            // The panel is both the copy destination and the holder of the insert marker that
            // execute clears.
            if (currentPanel == null) {
                throw new IllegalArgumentException();
            }
            this.currentPanel = currentPanel;
            // These are reset so that finished sees false and no error unless run succeeds.
            this.transObj = null;
            this.completed = false;
            this.reason = null;
        }

        @Override
        public String getName() {
            // Name of the task handed to startTaskAndWait.
            return "インポート中";
        }

        /**
         * タスクを実行します。
         */
        public void execute() {
            // The transfer object is fetched first on the calling thread, which may show the type
            // dialog; run then executes through the frame's task runner, and any failure run
            // recorded is rethrown here.
            try {
                this.transObj = getTransferObject();
                // Null, for example after a cancelled dialog, ends quietly, but the finally block
                // still reports an incomplete drop.
                if (transObj == null) {
                    return;
                }
                // タスクを実行して完了まで待つ
                TreeEditorFrame.getFrame(owner).startTaskAndWait(this);
                // run stores its exception instead of throwing it, so it is rethrown here to reach
                // the alert below.
                if (reason != null) {
                    throw reason;
                }
            } catch (Throwable ex) {
                // Every failure, including runtime errors, is printed and shown to the user with
                // its message.
                ex.printStackTrace();
                WidgetMaker.alert(
                        TreeEditorFrame.getFrame(owner),
                        "読み込みに失敗しました: " + ex.getMessage()
                );
            } finally {
                // Always reports the result and clears the remembered target and the insert
                // marker, whatever happened.
                finished(completed);
                lastSelectedData = null;
                currentPanel.setInsertPosition(ControlLabel.NONE);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run(TaskStatus status) {
            TreeEditorContext context = getContext();
            // 現在のファイルマネージャとデータストア
            FileManager systemFileManager = context.getSystemFileManager();
            // Extracted nodes are placed in a fresh data store over the system file manager and
            // copied from it into the model's store.
            DataStore dataStore = new DefaultDataStore(systemFileManager);
            // Two sub-steps: index 0 extracts the nodes, index 1 copies them.
            TaskStatus[] subStatus = status.beginSubTask("インポートしています...", 2);
            // ドロップされたノードを取得
            try {
                TreeNode[] dragNodes = TransferableNode.getTreeNode(
                        TreeEditorFrame.getFrame(owner),
                        owner.getModel(),
                        transObj,
                        systemFileManager,
                        dataStore,
                        subStatus[0]
                );
                // A null node array copies nothing, yet the drop still counts as completed.
                if (dragNodes != null) {
                    copyNodes(dragNodes, dataStore, subStatus[1]);
                }
                this.completed = true;
            } catch (Exception ex) {
                // The exception is kept for execute, and completed stays false.
                this.reason = ex;
            }
        }

        /**
         * 転送元のオブジェクトを取得します。
         * 
         * @return 転送元オブジェクト、または<code>null</code>
         * @throws IOException ファイル入出力関連のエラーが発生した場合
         * @throws UnsupportedFlavorException サポートされていない形式のデータを扱っているなら
         */
        protected abstract Object getTransferObject() throws IOException, UnsupportedFlavorException;

        /**
         * 転送完了時に呼び出されます。
         * 
         * @param completed 転送の成否
         */
        protected abstract void finished(boolean completed);

        /**
         * ドロップされたノードをコピーします。
         * 
         * @param dragNodes ドラッグノード
         * @param originalStore ドラッグノードのデータストア
         * @param status タスクの状態
         */
        private void copyNodes(TreeNode[] dragNodes, DataStore originalStore, TaskStatus status) {
            // The destination is the panel's node and the owner model's data store; the source is
            // the store the nodes were extracted into.
            TreeNode node = currentPanel.getNode();
            // 対象のデータストア
            DataStore nodeStore = owner.getModel().getDataStore();
            TreeEditorContext context = getContext();
            status.begin("コピーしています...", dragNodes.length, false);
            // Any count other than one, including an empty array, is first sorted for the insert
            // position, and each node becomes a CopyNodeOp. All of them are executed as a single
            // composite operation through the context.
            if (dragNodes.length != 1) { // 複数ノードの処理
                ArrayList<Operation> opList = new ArrayList<Operation>();
                // 挿入位置に合わせてソート
                dragNodes = OpUtils.sortNodesForMoveOp(dragNodes, currentPanel.getInsertPosition());
                for (int i = 0; i < dragNodes.length; i++) {
                    Operation op = new CopyNodeOp(owner,
                            node, nodeStore,
                            dragNodes[i], originalStore,
                            currentPanel.getInsertPosition(), status
                    );
                    opList.add(op);
                }
                context.execute(new CompositeOperation(opList));
            } else { // 単数ノードの処理
                // A single node needs no sorting and runs as a plain CopyNodeOp.
                context.execute(new CopyNodeOp(owner,
                        node, nodeStore,
                        dragNodes[0], originalStore,
                        currentPanel.getInsertPosition(), status
                ));
            }
            // Closes the status begun above once the copy operation has been executed.
            status.end();
        }
    }

    /**
     * ドラッグ操作のためのタスク
     */
    private class DnDTask extends AbstractDnDTask implements TransferableTypeSelector {

        /** ドロップイベント */
        private DropTargetDropEvent event;

        /**
         * インスタンスを作成します。
         * 
         * @param currentPanel ドロップ対象のパネル
         * @param event ドロップイベント
         * @throws IllegalArgumentException eventがnullの場合
         */
        public DnDTask(TreeNodePanel currentPanel, DropTargetDropEvent event) {
            // The panel check happens in the superclass constructor before the event check.
            super(currentPanel);
            if (event == null) {
                throw new IllegalArgumentException();
            }
            this.event = event;
        }

        @Override
        public TransferableFinder selectType(final Transferable trans) throws IOException, UnsupportedFlavorException {
            // フレーバーの選択
            final TreeEditorFrame frame = TreeEditorFrame.getFrame(owner);
            TypeSelectionDialog dialog = new TypeSelectionDialog(frame, "ドロップ形式の選択",
                    "ドロップ形式を選択してください。");
            if (prepareSelectionDialog(dialog, trans, isEnableLink(),
                    frame.getContext().getLinkResolverManager())
            ) { // リンク形式の選択
                if (isEnableCopy()) { // コピーを許可する場合
                    if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        dialog.addItem("テキストとして貼り付け(T)", 'T', ContentTextArea.TYPE_DEFAULT);
                    } else {
                        dialog.addItem("貼り付け(E)", 'E', ContentTextArea.TYPE_DEFAULT);
                    }
                }
                dialog.addItem("キャンセル(C)", 'C', ContentTextArea.TYPE_CANCELED);

                // ダイアログを表示して選択させる
                final Integer selected = dialog.showDialog();
                if (selected == null) {
                    return null;
                }
                if (selected == ContentTextArea.TYPE_CANCELED) {
                    return null;
                }
                // For a link choice, the returned finder turns the data into a list of Links using
                // the captured choice.
                if (isLinkType(selected)) {
                    return new TransferableFinder() {
                        @Override
                        public Object findFrom(Transferable trans)
                                throws IOException, UnsupportedFlavorException {
                            if (trans == null) {
                                throw new IllegalArgumentException();
                            }
                            // リンクの作成
                            List<Link> links = new ArrayList<Link>();
                            for (Link link : getLinkURLs(selected, TreeEditorFrame.getFrame(owner), trans)) {
                                links.add(link);
                            }
                            return links;
                        }
                    };
                }
            }
            // Reached when no link option was offered or the user chose paste; the default node
            // flavors are then used.
            return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
        }

        @Override
        public JTextComponent getPasteTextArea() {
            // Drops have no text area to paste into.
            return null;
        }

        /**
         * 転送元のオブジェクトを取得します。<br>
         * 
         * @return 転送元オブジェクト
         */
        protected Object getTransferObject() throws IOException, UnsupportedFlavorException {
            Transferable trans = event.getTransferable();
            // This task is passed as the selector, so selectType can be called while the transfer
            // object is extracted.
            return TransferableNode.getTransferObject(trans, this);
        }

        /**
         * 転送完了フラグを設定します。<br>
         * 
         * @param completed 転送の成否
         */
        protected void finished(boolean completed) {
            // Reports the outcome to the drop source through the original event.
            event.dropComplete(completed);
        }

        /**
         * リンクコピーを行なうか調べます。<br>
         * 
         * @return リンクコピーを行なう場合は<code>true</code>
         */
        private boolean isEnableLink() {
            // Linking is allowed only when the drop action includes the link bit.
            if ((event.getDropAction() & DnDConstants.ACTION_LINK) == 0) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * ノードの差し込みコピーを行なうか調べます。<br>
         * 
         * @return 差し込み処理を行なう場合は<code>true</code>
         */
        private boolean isEnableCopy() {
            // Pasting is allowed when the drop action includes copy or move.
            if ((event.getDropAction() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
                return false;
            } else {
                return true;
            }
        }
    }
}

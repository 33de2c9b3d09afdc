/*
 * Provides a Swing text area that edits the content text of one tree node, with extra spacing
 * between rows. The spacing is made by wrapping the font and font metrics so that each row grows
 * by rowHeight minus rowBaseHeight. The caret and highlighter trim that extra space back off when
 * they draw. Arrow keys, Enter, Tab, Backspace and Delete go through TextKeyAdapter, which calls
 * abstract hooks and uses setCaretX and setCaretY to move the caret between neighbouring node
 * components. SelectorImpl asks the user how to paste, and WrappedDropTargetListener routes drags
 * either to this area or to the node panel. TextListenerImpl remembers the last text and caret and
 * reports each real change through notifyValueChanged.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.View;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.action.CopyActionListener;
import jp.drarelor.treeeditor.action.CutActionListener;
import jp.drarelor.treeeditor.action.DownLineActionListener;
import jp.drarelor.treeeditor.action.PasteActionListener;
import jp.drarelor.treeeditor.action.TreeEditorAction;
import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.action.UpLineActionListener;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * 内容データを編集するテキストエリアを表したクラスです。
 *
 */
public abstract class ContentTextArea
    extends JTextArea
    implements FocusableContentComponent, TreeNodeListener, Autoscroll, RowHeightConfigurable {

    private static final long serialVersionUID = 1L;

    /**
     * 貼り付ける型として、キャンセルを表します。
     */
    public static final int TYPE_CANCELED = 0;

    /**
     * 貼り付ける型として、ノードを表します。
     */
    public static final int TYPE_TREE_NODES = 1;

    /**
     * 貼り付ける型として、文字列を表します。
     */
    public static final int TYPE_TEXT = 2;

    /**
     * 貼り付ける型を表します。
     */
    public static final int TYPE_DEFAULT = 3;

    /**
     * Node whose content this area edits. The constructor registers this area as its listener, and
     * dispose removes it.
     */
    private TreeNode node;

    /**
     * Editor panel taken from the node panel. It supplies the selection renderer, the model and
     * listener registration.
     */
    private TreeEditorPanel parentPanel;

    /**
     * Created only for editable areas, so it stays null for read-only ones and again after
     * dispose. setText checks it before refreshing.
     */
    private TextListenerImpl listener;

    /**
     * Selection overlay that paint draws over the text. It is null until setSelection is called.
     */
    private SelectionElement currentSelection;

    /**
     * When false, the key adapter skips Enter and Tab, and it returns true for Backspace and
     * Delete without calling the hooks.
     */
    private boolean enableKeyOp;

    /**
     * Plain font height without spacing. It is compared with rowHeight to find the extra pixels
     * added to every row.
     */
    private int rowBaseHeight;

    /**
     * Row height including spacing. For example, a base of 16 with a spacer ratio of 0.5 gives 24,
     * so each row gains 8 pixels.
     */
    private int rowHeight;

    /**
     * Picks how a transferable is pasted into this area, showing a TypeSelectionDialog when there
     * is a choice to make. createTypeSelector makes a new one for each paste.
     */
    private class SelectorImpl
        implements TransferableTypeSelector {

        private ContentTextArea owner;

        /**
         * Set to the owner only when the user chooses to paste as text. Callers read it through
         * getPasteTextArea to know where the text should go; otherwise it is null.
         */
        private JTextArea targetTextArea;

        public SelectorImpl(
            ContentTextArea owner) {

            if (owner == null) {
                throw new IllegalArgumentException();
            }
            this.owner = owner;
            this.targetTextArea = null;
        }

        /**
         * Returns null when the user cancels or closes the dialog. Otherwise it returns a finder
         * that extracts the chosen flavor or the list of links from the transferable.
         */
        public TransferableFinder selectType(
            final Transferable trans)
            throws UnsupportedFlavorException, IOException {

            if (trans == null) {
                throw new IllegalArgumentException();
            }

            final TreeEditorFrame frame = TreeEditorFrame.getFrame(parentPanel);
            final TypeSelectionDialog dlg = new TypeSelectionDialog(
                frame, "貼り付け形式の選択", "貼り付け形式を選択してください。");

            // The result tells whether link entries are available. In the branch without string or
            // XML data, it decides whether any dialog is shown at all.
            final boolean hasLinkItems =
                AbstractDnDManager.prepareSelectionDialog(
                    dlg, trans, true, frame.getContext().getLinkResolverManager());

            // This branch handles data that offers neither plain text nor the XML node flavor.
            if (!trans.isDataFlavorSupported(DataFlavor.stringFlavor) &&
                !trans.isDataFlavorSupported(TransferableNode.getXmlFlavor())) {

                if (!hasLinkItems) {
                    // With nothing to choose between, no dialog is shown and the default node
                    // flavors are used directly.
                    return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());

                } else {
                    dlg.addItem("貼り付け(E)", 'E', TYPE_DEFAULT);
                    dlg.addItem("キャンセル(C)", 'C', TYPE_CANCELED);

                    // A null result means the dialog was dismissed without a choice.
                    final Integer selected = dlg.showDialog();
                    if (selected == null) {
                        return null;
                    } else if (selected.intValue() == TYPE_CANCELED) {
                        return null;
                    } else if (AbstractDnDManager.isLinkType(selected)) {

                        // The link finder resolves the frame from the owner at extraction time. It
                        // copies every link from getLinkURLs into a new list.
                        return new TransferableFinder() {
                            public Object findFrom(final Transferable trans)
                                throws IOException, UnsupportedFlavorException {

                                if (trans == null) {
                                    throw new IllegalArgumentException();
                                }

                                List<Link> links = new ArrayList<Link> ();
                                for (final Link link :
                                        AbstractDnDManager.getLinkURLs(
                                            selected, TreeEditorFrame.getFrame(owner), trans)) {

                                    links.add(link);
                                }
                                return links;
                            }
                        };
                    }
                    // Any other choice, such as TYPE_DEFAULT, falls back to the default node
                    // flavors.
                    return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
                }

            } else {
                // Text or XML data is available, so the user picks between pasting it as text or
                // as nodes. Link entries may also be offered.
                dlg.addItem("テキストとして貼り付け(T)", 'T', TYPE_TEXT);
                dlg.addItem("ノードとして貼り付け(N)", 'N', TYPE_TREE_NODES);
                dlg.addItem("キャンセル(C)", 'C', TYPE_CANCELED);
                final Integer type = dlg.showDialog();
                if (AbstractDnDManager.isLinkType(type)) {

                    return new TransferableFinder() {
                        public Object findFrom(final Transferable trans)
                            throws IOException, UnsupportedFlavorException {

                            if (trans == null) {
                                throw new IllegalArgumentException();
                            }
                            List<Link> links = new ArrayList<Link> ();
                            for (final Link link :
                                    AbstractDnDManager.getLinkURLs(
                                        type, TreeEditorFrame.getFrame(owner), trans)) {

                                links.add(link);
                            }
                            return links;
                        }
                    };

                } else {

                    if (type == null) {
                        return null;
                    } else if (type.intValue() == TYPE_CANCELED) {
                        return null;
                    } else if (type.intValue() == TYPE_TEXT) {
                        // Records this area so that the caller inserts the string here instead of
                        // creating nodes.
                        targetTextArea = owner;
                        return new FlavorTransferableFinder(new DataFlavor[] {DataFlavor.stringFlavor});
                    } else if (type.intValue() == TYPE_TREE_NODES) {
                        // Node pasting lists the XML flavor first and plain string second.
                        return new FlavorTransferableFinder(
                            new DataFlavor[] {TransferableNode.getXmlFlavor(), DataFlavor.stringFlavor});
                    } else {
                        // Only cancel, text, node and link values are expected from the dialog.
                        throw new IllegalStateException();
                    }
                }
            }
        }

        public JTextArea getPasteTextArea() {
            return targetTextArea;
        }
    }

    /**
     * 内容テキストエリアを表すオブジェクトを構築します。
     *
     * @param panel ツリーノードパネル
     * @param node ツリーエレメント
     */
    public ContentTextArea(
        final TreeNodePanel panel, final TreeNode node, final String text, final boolean editable) {

        super();
        if (panel == null || node == null) {
            throw new IllegalArgumentException();
        }

        this.node = node;
        this.parentPanel = panel.getTreeEditorPanel();
        this.currentSelection = null;
        this.enableKeyOp = true;
        this.rowBaseHeight = 0;
        this.rowHeight = 0;

        // The custom caret and highlighter both shrink their drawing height by the row spacer, so
        // the extra row spacing is not painted as caret or selection.
        setCaret(new CaretImpl());
        setHighlighter(new HighlighterImpl());
        // The listener is still null here, so setting the initial text reports no change.
        // TextListenerImpl reads this text as its starting baseline.
        setText(text);
        setDragEnabled(true);
        initActions(parentPanel);
        setEditable(editable);

        // テキストエリアの操作を監視(したいから)。
        if (editable) {
            // Keeps the drop target Swing installed for the text area as the wrapped core. The
            // area's own drop target is then cleared, and a new target is attached with the
            // routing listener.
            WrappedDropTargetListener dtl = new WrappedDropTargetListener(panel, getDropTarget());
            setDropTarget(null);
            new FixedDropTarget(this, dtl);

            // Change tracking and shift-click handling exist only for editable areas.
            listener = new TextListenerImpl(this);
            addKeyListener(listener);
            addFocusListener(listener);
            addMouseListener(listener);
            parentPanel.addTreeEditorPanelListener(listener);
        }

        // ノードの変更を監視する。
        node.addTreeNodeListener(this);
    }

    /**
     * 操作に使われたオブジェクトを開放します。
     */
    public void dispose() {
        // Only the node and panel listeners are removed; the key, focus and mouse listeners stay
        // on the component.
        node.removeTreeNodeListener(this);
        if (listener != null) {
            parentPanel.removeTreeEditorPanelListener(listener);
            listener = null;
        }
    }

    public TreeEditorKeyAdapter<ContentTextArea> createKeyAdapter() {
        return new TextKeyAdapter(parentPanel, node, this);
    }

    /**
     * The selection overlay is drawn after the normal painting so that it appears on top of the
     * text.
     */
    public void paint(final Graphics g) {
        super.paint(g);
        parentPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
    }

    public void setSelection(final SelectionElement selection) {
        currentSelection = selection;
        repaint();
    }

    /**
     * Places the caret on the first row (TOP) or the last row (BOTTOM), at the offset whose x is
     * nearest to cursorX. This is used when vertical movement enters this area from a neighbour.
     */
    public void setCaretX(final int cursorX, final int direction) {
        try {
            // (cursorX, cursorY)の位置からキャレットのポイントを指定する。
            int min = 0;
            int max = -1;
            int length = getDocument().getLength();

            if (direction == TreeEditorKeyAdapter.DIRECTION_TOP) {
                // 上方向から。

                for (int i = 0; i < length; i++) {
                    // The scan stops at the first offset whose rectangle lies on the second row.
                    // With a row height of 20, y equal to 0 gives 0 and y equal to 20 gives 1,
                    // which breaks the loop, so max ends up as the last offset on the first row.
                    Rectangle rect = modelToView(i);
                    if (rect == null) {
                        break;
                    }

                    int gap = rect.y; // スクロールしないから、これでOKなはず。
                    if (gap / rect.height > 0) {
                        break;
                    }
                    max = i;
                }

                // If the whole text fits on the first row, the end offset is included so the caret
                // can go after the last character. For empty text, max starts at -1, which equals
                // length minus 1, so max becomes 0.
                if (max == length - 1) {
                    // 当然上手くいかないから...
                    max = length;
                }

            } else if(direction == TreeEditorKeyAdapter.DIRECTION_BOTTOM) {
                // 下方向から。
                max = length;
                // Bottom of the last row, used as the reference for finding the first offset on
                // that row.
                Rectangle tailRect = modelToView(length);
                if (tailRect == null) {
                    return;
                }
                int tailY = tailRect.y + tailRect.height;

                for (int i = length; i >= 0; i--) {
                    Rectangle rect = modelToView(i);
                    if (rect == null) {
                        break;
                    }

                    // Distance from this offset's row bottom to the text bottom. A quotient of 0
                    // means the offset is on the last row, so min moves back to it.
                    int gap = tailY - (rect.y + rect.height); // スクロールしないから、これでOKなはず。
                    if (gap / rect.height > 0) {
                        break;
                    }
                    min = i;
                }

            } else {
                throw new IllegalArgumentException();
            }

            // This happens when no offset could be measured, for example when modelToView returns
            // null at 0. The caret is then left unchanged.
            if (min > max) {
                return;
            }

            int caretPosition = findCaretPosition(min, max, cursorX);
            setCaretPosition(caretPosition);
            requestFocus();

        } catch (BadLocationException e) {
            new ExceptionDialog(e).show();
        }
    }

    /**
     * cursorY is not used. Moving down enters at the start of the text, and moving up enters at
     * its end.
     */
    public void setCaretY(final int cursorY, final int direction) {
        if (direction == TreeEditorKeyAdapter.DIRECTION_TOP) {
            setCaretPosition(0);
            requestFocus();

        } else if (direction == TreeEditorKeyAdapter.DIRECTION_BOTTOM) {
            setCaretPosition(getText().length());
            requestFocus();

        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * A new selector each time, so its paste target starts out null.
     */
    public TransferableTypeSelector createTypeSelector() {
        return new SelectorImpl(this);
    }

    public TreeNode getNode() {
        return node;
    }

    /**
     * None of the node notifications below change this area. Content updates arrive through
     * setContentText.
     */
    public void childChanged(
        final TreeNode source,
        final int action,
        final TreeNode child) {
    }

    public void metadataAdded(
        final TreeNode source,
        final Metadata metadata) {
    }

    public void metadataChanged(
        final TreeNode source,
        Metadata metadata) {
    }

    public void metadataRemoved(
        final TreeNode source,
        final Metadata metadata) {
    }

    public void metadatasUpdated(final TreeNode source) {
    }

    public void parentChanged(
        final TreeNode source,
        final TreeNode parent) {
    }

    public void propertyChanged(
        final TreeNode source,
        final int id,
        final Object value) {
    }

    /**
     * Refreshing the listener baseline makes a programmatic text change count as the new starting
     * point, so notifyValueChanged does not later report it as a user edit.
     */
    public void setText(String t) {
        super.setText(t);
        if (listener != null) {
            listener.refresh();
        }
    }

    /**
     * Unites a component-height band centred on the pointer with the component's own bounds. For
     * example, with a height of 100 and a pointer y of 10, the band -40..60 joined with 0..100
     * gives y -40 and height 140, which is passed to scrollRectToVisible.
     */
    public void autoscroll(Point cursorLocn) {
        int height = getHeight();
        int width = getWidth();
        Rectangle rect = new Rectangle(0, cursorLocn.y - (height / 2), width, height);

        rect.add(new Rectangle(0, 0, width, height));
        scrollRectToVisible(rect);
    }

    /**
     * The top and bottom insets each equal the full height, with none at the sides. Every point of
     * the component therefore lies in an autoscroll region.
     */
    public Insets getAutoscrollInsets() {
        int height = getHeight();
        int width = 0;
        return new Insets(height, width, height, width);
    }

    /**
     * Subtracts one row spacer, so the area ends at the last row's text rather than after its
     * trailing spacing. For example, a preferred height of 72 with a spacer of 8 gives 64. The
     * result is clamped at 0.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (size == null) {
            return size;
        }

        int height = size.height - getRowSpacer();
        if (height < 0) {
            height = 0;
        }
        return new Dimension(size.width, height);
    }

    /**
     * Uses the unwrapped metrics from super, since the override here would already add the old
     * spacer. For example, a height of 16 with a spacer of 0.25 gives 20, and 15 with 0.3 gives
     * 19.5, which truncates to 19. updateUI runs only when either value changes, so the layout is
     * rebuilt with the new metrics.
     */
    public FontMetrics updateRowHeight(
        final Font baseFont, final DocumentStyle style, final int level) {

        if (baseFont == null || style == null) {
            throw new IllegalArgumentException();
        }

        double spacer = style.getLineSpacer(level);
        FontMetrics fm = super.getFontMetrics(baseFont);

        int nextRowBaseHeight = fm.getHeight();
        int nextRowHeight = (int)(nextRowBaseHeight * (1 + spacer));
        if (nextRowBaseHeight == rowBaseHeight && nextRowHeight == rowHeight) {
            return fm;
        }

        rowBaseHeight = nextRowBaseHeight;
        rowHeight = nextRowHeight;
        updateUI();
        return fm;
    }

    /**
     * コンポーネントのフォントを設定します。
     *
     * @param font フォント
     * @exception IllegalArgumentException フォントがnullの場合に、スローされます。
     */
    public void setFont(Font font) {
        // Wrapping the font keeps string bounds and derived fonts taller by the current row
        // spacer.
        if (font == null) {
            throw new IllegalArgumentException();
        }
        super.setFont(new WrappedFont(font));
    }

    /**
     * フォントに対応したフォントメトリクスオブジェクトを取得します。
     *
     * @param font フォント
     * @return フォントに対応したフォントメトリクスオブジェクト
     * @exception IllegalArgumentException フォントがnullの場合に、スローされます。
     */
    public FontMetrics getFontMetrics(Font font) {
        if (font == null) {
            throw new IllegalArgumentException();
        }
        // The wrapper adds the row spacer to the height and descent. Text views that measure rows
        // through this component therefore lay out each row taller by rowHeight minus
        // rowBaseHeight.
        return new WrappedFontMetrics(font, super.getFontMetrics(font));
    }

    /**
     * フォーカス可能なコンポーネントを取得します。
     *
     * @param direction 方向
     * @param inChildren 子ノードから検索検索するかどうか
     * @return フォーカス可能なコンポーネント
     */
    protected abstract JComponent getComponentRelative(final int direction, final boolean inChildren);

    /**
     * タブキーを押した時の処理を行います。
     *
     * @param shiftDown シフトキーが押されているか
     */
    protected abstract void doTab(final boolean shiftDown);

    /**
     * エンターが押されたときの処理を行います。
     *
     * @param shiftDown シフトキーが押されているかどうか
     */
    protected abstract void doEnter(final boolean shiftDown);

    /**
     * Its result is returned by the key adapter, which returns true without calling this when key
     * operations are disabled.
     */
    protected abstract boolean doBackSpace();

    protected abstract boolean doDelete();

    /**
     * Called by TextListenerImpl only when the text differs from the last recorded value. It
     * passes the new and previous text together with their caret positions.
     */
    protected abstract void notifyValueChanged(final String newValue, final int newCursor, final String oldValue, final int oldCursor);

    protected void insertNewLine() {
        int pos = getCaretPosition();
        if (pos < 0) {
            return;
        }
        insert("\n", pos);
    }

    /**
     * Skips an unchanged value, so the document is not replaced and the caret does not move when
     * nothing differs.
     */
    protected void setContentText(final String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }

        if (getText().equals(text)) {
            return;
        }

        setText(text);
    }

    /**
     * ツリーエディタパネルを取得します。
     *
     * @return ツリーエディタパネル
     */
    protected TreeEditorPanel getTreeEditorPanel() {
        return parentPanel;
    }

    /**
     * Asks the subclass for the component above, searching into children. If it can take focus,
     * its caret is put at its end.
     */
    protected void setPreviousEndOfCaret() {
        JComponent comp = getComponentRelative(TreeEditorKeyAdapter.DIRECTION_TOP, true);
        if (comp == null) {
            return;
        }

        if (!(comp instanceof FocusableContentComponent)) {
            return;
        }

        FocusableContentComponent fcomp = (FocusableContentComponent)comp;
        fcomp.setCaretY(comp.getHeight(), TreeEditorKeyAdapter.DIRECTION_BOTTOM);
    }

    /**
     * Looks for the next component below without searching into children and puts its caret at the
     * start.
     */
    protected void setNextBeginOfCaret() {
        JComponent comp = getComponentRelative(TreeEditorKeyAdapter.DIRECTION_BOTTOM, false);
        if (comp == null) {
            return;
        }

        if (!(comp instanceof FocusableContentComponent)) {
            return;
        }

        FocusableContentComponent fcomp = (FocusableContentComponent)comp;
        fcomp.setCaretY(0, TreeEditorKeyAdapter.DIRECTION_TOP);
    }

    protected void setEnableKeyOp(final boolean enableKeyOp) {
        this.enableKeyOp = enableKeyOp;
    }

    /**
     * Returns the offset between min and max whose view x is closest to x. Ties keep the earlier
     * offset because only a strictly smaller difference replaces it. For example, with x equal to
     * 25 and offsets at x 10, 20 and 30, the differences are 15, 5 and 5, so the offset at 20
     * wins. Empty text gives 0.
     */
    private int findCaretPosition(
        final int min, final int max, final int x) throws BadLocationException {

        int len = getDocument().getLength();
        if (len == 0) {
            return 0;
        }

        int minDiffX = -1;
        int position = 0;
        for (int i = min; i <= max; i++) {

            int rcX = 0;
            // The end offset is measured from the rectangle of the last character, shifted by that
            // rectangle's width.
            if (i == len) {
                Rectangle rect = modelToView(i - 1);
                if (rect == null) {
                    continue;
                }
                rcX = rect.x + rect.width;

            } else {
                Rectangle rect = modelToView(i);
                if (rect == null) {
                    continue;
                }
                rcX = rect.x;
            }

            int diffX = Math.abs(rcX - x);
            if (minDiffX < 0) {
                minDiffX = diffX;
                position = i;
            } else if (minDiffX > diffX) {
                minDiffX = diffX;
                position = i;
            }
        }

        return position;
    }

    private void initActions(final TreeEditorPanel panel) {
        if (panel == null) {
            throw new IllegalArgumentException();
        }

        // The menu shortcut mask follows the platform's menu key, while the Ctrl+P and Ctrl+N line
        // actions below always use Ctrl.
        int ctrlDownMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        Keymap keymap = getKeymap();

        // 「貼り付け」のアクションを登録。
        final KeyStroke ctrlVKey =
            KeyStroke.getKeyStroke(KeyEvent.VK_V, ctrlDownMask);
        final KeyStroke shiftInsertKey =
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK);
        Action pasteAction = new TreeEditorAction(new PasteActionListener());
        keymap.addActionForKeyStroke(ctrlVKey, pasteAction);
        keymap.addActionForKeyStroke(shiftInsertKey, pasteAction);

        // 「切り取り」のアクションを登録。
        final KeyStroke ctrlXKey =
            KeyStroke.getKeyStroke(KeyEvent.VK_X, ctrlDownMask);
        Action cutAction = new TreeEditorAction(new CutActionListener());
        keymap.addActionForKeyStroke(ctrlXKey, cutAction);

        // 「コピー」のアクションを登録。
        final KeyStroke ctrlCKey =
            KeyStroke.getKeyStroke(KeyEvent.VK_C, ctrlDownMask);
        final KeyStroke ctrlInsertKey =
            KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ctrlDownMask);
        Action copyAction = new TreeEditorAction(new CopyActionListener());
        keymap.addActionForKeyStroke(ctrlCKey, copyAction);
        keymap.addActionForKeyStroke(ctrlInsertKey, copyAction);

        // スクロールアクションを登録。
        keymap.addActionForKeyStroke(
            KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK),
            new TreeEditorAction(new UpLineActionListener()));
        keymap.addActionForKeyStroke(
            KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK),
            new TreeEditorAction(new DownLineActionListener()));

    }

    /**
     * Connects generic key handling to this area's caret checks and abstract hooks. It decides
     * whether a move leaves the text or stays inside it.
     */
    private class TextKeyAdapter extends TreeEditorKeyAdapter<ContentTextArea> {

        public TextKeyAdapter(
            final TreeEditorPanel panel,
            final TreeNode node,
            final ContentTextArea component) {

            super(panel, node, component);
        }

        /**
         * For up and down it returns the caret x when the caret is on the first or last row, and
         * -1 otherwise. For left it returns 0 only when the caret is at the start, and for right
         * it returns 0 only at the end. Any other case gives -1.
         */
        protected int acceptMoving(final int direction) {
            try {
                if (direction == DIRECTION_TOP) {
                    return acceptUp();
                } else if (direction == DIRECTION_BOTTOM) {
                    return acceptDown();
                } else if (direction == DIRECTION_LEFT) {
                    if (ContentTextArea.this.getCaretPosition() == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (direction == DIRECTION_RIGHT) {
                    if (ContentTextArea.this.getCaretPosition() < ContentTextArea.this.getText().length()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }  else {
                    throw new IllegalArgumentException();
                }

            } catch (BadLocationException e) {
                new ExceptionDialog(e).show();
            }
            return -1;
        }

        protected void doEnter(final boolean shiftDown) {
            if (!isEnableKeyOp()) {
                return;
            }

            ((ContentTextArea)getComponent()).doEnter(shiftDown);
        }

        protected void doTab(final boolean shiftDown) {
            if (!isEnableKeyOp()) {
                return;
            }

            ((ContentTextArea)getComponent()).doTab(shiftDown);
        }

        protected boolean doBackSpace() {
            if (!isEnableKeyOp()) {
                return true;
            }

            return ((ContentTextArea)getComponent()).doBackSpace();
        }

        protected boolean doDelete() {
            if (!isEnableKeyOp()) {
                return true;
            }

            return ((ContentTextArea)getComponent()).doDelete();
        }

        /**
         * Does nothing while text is selected or when the node has no parent. The node is placed
         * in the copy buffer before the removability check, so it is copied even when removal is
         * refused.
         */
        protected void doAllDelete() {
            int selectionStart = ContentTextArea.this.getSelectionStart();
            int selectionEnd = ContentTextArea.this.getSelectionEnd();
            if (selectionStart < selectionEnd) {
                // 選択されている場合には、何もしない？
                return;
            }

            TreeNode parent = ContentTextArea.this.node.getParent();
            if (parent == null) {
                return;
            }

            TreeEditorPanel panel = getPanel();
            TreeEditorContext context = TreeEditorFrame.getFrame(panel).getContext();
            TreeNode[] nodes = {ContentTextArea.this.node};
            context.setCopyNode(TreeEditorFrame.getFrame(panel), nodes, panel.getModel().getDataStore());

            if (!RemoveNodeOp.isRemovable(panel, nodes)) {
                return;
            }

            // The caret moves to the previous component while this node is still in the tree,
            // before the remove operation runs.
            setPreviousEndOfCaret();

            RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
            context.execute(op);
        }

        protected JComponent getComponentRelative(final int direction, final boolean inChildren) {
            return ((ContentTextArea)getComponent()).getComponentRelative(direction, inChildren);
        }

        /**
         * A quotient of 0 means the caret's row ends within one row height of the text's bottom,
         * so it is on the last row. For example, a caret at y 40 with height 20 and a tail bottom
         * of 60 gives a gap of 0, so rect.x is returned.
         */
        private int acceptDown() throws BadLocationException {
            try {
                ContentTextArea area = (ContentTextArea)getComponent();
                Rectangle rect = area.modelToView(area.getCaretPosition());
                if (rect == null) {
                    return -1;
                }

                Rectangle tailRect = area.modelToView(area.getDocument().getLength());
                if (tailRect == null) {
                    return -1;
                }
                int tailY = tailRect.y + tailRect.height;
                int gap = tailY - (rect.y + rect.height); // スクロールしないから、これでOKなはず。
                if (gap / rect.height == 0) {
                    return rect.x;
                } else {
                    return -1;
                }
            } catch (BadLocationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * rect.y divided by the row height is 0 only on the first row, so only then is the caret x
         * returned for moving up.
         */
        private int acceptUp() throws BadLocationException {
            ContentTextArea area = (ContentTextArea)getComponent();
            Rectangle rect = area.modelToView(area.getCaretPosition());
            if (rect == null) {
                return -1;
            }

            int gap = rect.y; // スクロールしないから、これでOKなはず。
            if (gap / rect.height == 0) {
                return rect.x;
            } else {
                return -1;
            }
        }

        private boolean isEnableKeyOp() {
            return ContentTextArea.this.enableKeyOp;
        }
    }

    /**
     * Sends each drag event either to the text area's original drop target (core) or to the node
     * panel's drop target. accepted remembers which one last took the drag.
     */
    private class WrappedDropTargetListener implements DropTargetListener {

        private TreeNodePanel nodePanel;

        private DropTarget core;

        private boolean accepted;

        public WrappedDropTargetListener(final TreeNodePanel nodePanel, final DropTarget core) {
            if (nodePanel == null || core == null) {
                throw new IllegalArgumentException();
            }

            this.nodePanel = nodePanel;
            this.core = core;
            this.accepted = false;
        }

        public void dragEnter(DropTargetDragEvent ev) {
            if (!isAcceptable(ev)) {
                accepted = false;
                nodePanel.getDropTarget().dragEnter(ev);
                return;
            }
            accepted = true;
            core.dragEnter(ev);
        }

        /**
         * An exit event carries no transferable, so it is routed by the stored flag. This makes
         * the exit reach the same target as the earlier enter or over.
         */
        public void dragExit(DropTargetEvent ev) {
            if (!accepted) {
                nodePanel.getDropTarget().dragExit(ev);
                return;
            }
            accepted = false;
            core.dragExit(ev);
        }

        /**
         * Each over event updates the flag, so a later exit goes to whichever target last accepted
         * the drag.
         */
        public void dragOver(DropTargetDragEvent ev) {
            if (!isAcceptable(ev)) {
                nodePanel.getDropTarget().dragOver(ev);
                return;
            }
            accepted = true;
            core.dragOver(ev);
        }

        public void drop(DropTargetDropEvent ev) {
            if (!isAcceptable(ev)) {
                nodePanel.getDropTarget().drop(ev);
                return;
            }
            accepted = true;
            core.drop(ev);
        }

        public void dropActionChanged(DropTargetDragEvent ev) {
            if (!isAcceptable(ev)) {
                nodePanel.getDropTarget().dropActionChanged(ev);
                return;
            }
            accepted = true;
            core.dropActionChanged(ev);
        }

        private boolean isAcceptable(DropTargetDragEvent ev) {
            if (ev == null) {
                throw new IllegalArgumentException();
            }

            // まず、Flavorを取得。
            Transferable trans = ev.getTransferable();
            if (trans == null) {
                return false;
            }
            return isAcceptable(ev.getLocation(), trans);
        }

        private boolean isAcceptable(DropTargetDropEvent ev) {
            if (ev == null) {
                throw new IllegalArgumentException();
            }

            // まず、Flavorを取得。
            Transferable trans = ev.getTransferable();
            if (trans == null) {
                return false;
            }
            return isAcceptable(ev.getLocation(), trans);
        }

        /**
         * When TransferableNode accepts the data for ACTION_NONE, the drag is left to the node
         * panel. Otherwise the text area takes it only if plain string data is offered.
         */
        private boolean isAcceptable(final Point location, final Transferable trans) {
            if (location == null || trans == null) {
                throw new IllegalArgumentException();
            }

            if (TransferableNode.isAcceptable(DnDConstants.ACTION_NONE, trans)) {
                // 一般のノードとしては受け入れられないから...
                return false;
            }

            // 文字列なら受け入れ可能。
            return trans.isDataFlavorSupported(DataFlavor.stringFlavor);
        }
    }

    /**
     * Keeps the last known text and caret position, and reports differences through
     * notifyValueChanged on key events and focus loss. It also handles shift-clicks made while the
     * panel's focused node changes.
     */
    private class TextListenerImpl
        implements KeyListener, FocusListener, MouseListener, TreeEditorPanelListener {

        private JTextArea source;

        private String oldValue;

        /**
         * Stays 0 until the first refresh or reported change, because the constructor does not set
         * it.
         */
        private int oldCursor;

        /**
         * Set when the panel moves focus to another node. A shift-release consumes it, and a
         * shift-press clears it.
         */
        private boolean focusChanged;

        public TextListenerImpl(final JTextArea source) {
            this.source = source;
            this.oldValue = source.getText();
            this.focusChanged = false;
        }

        public void refresh() {
            this.oldValue = source.getText();
            this.oldCursor = source.getCaretPosition();
        }

        /**
         * All three key phases check for changes, but only a real difference is reported, so one
         * edit is reported once.
         */
        public void keyPressed(final KeyEvent ev) {
            notifyChanged();
        }

        public void keyReleased(final KeyEvent ev) {
            notifyChanged();
        }

        public void keyTyped(final KeyEvent ev) {
            notifyChanged();
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            notifyChanged();
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            if (!e.isShiftDown()) {
                return;
            }

            focusChanged = false;
        }

        /**
         * If the focused node changed during a shift-click, setCaretPosition sets both mark and
         * dot to the current dot. This removes the selection the click created.
         */
        public void mouseReleased(MouseEvent e) {
            if (!e.isShiftDown()) {
                return;
            }

            if (focusChanged) {
                int dot = ContentTextArea.this.getCaret().getDot();
                ContentTextArea.this.setCaretPosition(dot);
                focusChanged = false;
            }
        }

        public void focusChanged(
            final TreeEditorPanel source,
            final TreeNode focusedNode,
            final int nodeIndex) {

            focusChanged = true;
        }

        public void modelChanged(final TreeEditorPanel source) {
        }

        public void structureChanged(final TreeEditorPanel source) {
        }

        public void selectionChanged(final TreeEditorPanel source) {
        }

        /**
         * Repaints so that paint draws the selection with the new renderer.
         */
        public void selectionRendererChanged(
            final TreeEditorPanel source) {

            repaint();
        }

        /**
         * The baseline is updated before the notification. A nested check or setText inside
         * notifyValueChanged then sees the new value and does not report the same edit twice.
         */
        private void notifyChanged() {
            String changed = source.getText();
            if (oldValue.equals(changed)) {
                return;
            }

            String oldV = oldValue;
            int oldC = oldCursor;
            oldValue = changed;
            oldCursor = source.getCaretPosition();

            notifyValueChanged(changed, source.getCaretPosition(), oldV, oldC);
        }
    }

    /**
     * Extra pixels per row, equal to rowHeight minus rowBaseHeight. It stays 0 until
     * updateRowHeight sets the heights.
     */
    private int getRowSpacer() {
        return rowHeight - rowBaseHeight;
    }

    /**
     * Makes a bounds rectangle taller by the row spacer while keeping its position and width.
     */
    private Rectangle2D wrap(final Rectangle2D rc) {
        if (rc == null) {
            return null;
        }

        return new Rectangle2D.Double(
            rc.getX(), rc.getY(), rc.getWidth(), rc.getHeight() + getRowSpacer());
    }

    private Font wrap(final Font font) {
        if (font == null) {
            return font;
        }

        return new WrappedFont(font);
    }

    private LineMetrics wrap(final LineMetrics metrics) {
        if (metrics == null) {
            return null;
        }

        // 必要な時に。
        return metrics;
    }

    /**
     * Font built from the inner font's attributes that delegates every call to it. String bounds
     * and maximum character bounds grow by the current row spacer, and derived fonts are wrapped
     * again so the spacing survives deriveFont.
     */
    private class WrappedFont extends Font {

        private static final long serialVersionUID = 1L;

        private Font font;

        public WrappedFont(Font font) {
            super(font.getAttributes());

            this.font = font;
        }

        public boolean canDisplay(char c) {
            return font.canDisplay(c);
        }

        public boolean canDisplay(int codePoint) {
            return font.canDisplay(codePoint);
        }

        public int canDisplayUpTo(char[] text, int start, int limit) {
            return font.canDisplayUpTo(text, start, limit);
        }

        public int canDisplayUpTo(CharacterIterator iter, int start, int limit) {
            return font.canDisplayUpTo(iter, start, limit);
        }

        public int canDisplayUpTo(String str) {
            return font.canDisplayUpTo(str);
        }

        public GlyphVector createGlyphVector(FontRenderContext frc, char[] chars) {
            return font.createGlyphVector(frc, chars);
        }

        public GlyphVector createGlyphVector(FontRenderContext frc, CharacterIterator ci) {
            return font.createGlyphVector(frc, ci);
        }

        public GlyphVector createGlyphVector(FontRenderContext frc, int[] glyphCodes) {
            return font.createGlyphVector(frc, glyphCodes);
        }

        public GlyphVector createGlyphVector(FontRenderContext frc, String str) {
            return font.createGlyphVector(frc, str);
        }

        public Font deriveFont(AffineTransform trans) {
            return wrap(font.deriveFont(trans));
        }

        public Font deriveFont(float size) {
            return wrap(font.deriveFont(size));
        }

        public Font deriveFont(int style, AffineTransform trans) {
            return wrap(font.deriveFont(style, trans));
        }

        public Font deriveFont(int style, float size) {
            return wrap(font.deriveFont(style, size));
        }

        public Font deriveFont(int style) {
            return wrap(font.deriveFont(style));
        }

        public Font deriveFont(Map<? extends AttributedCharacterIterator.Attribute, ?> attributes) {
            return wrap(font.deriveFont(attributes));
        }

        public Map<TextAttribute, ?> getAttributes() {
            return font.getAttributes();
        }

        public AttributedCharacterIterator.Attribute[] getAvailableAttributes() {
            return font.getAvailableAttributes();
        }

        public byte getBaselineFor(char c) {
            return font.getBaselineFor(c);
        }

        public String getFamily() {
            return font.getFamily();
        }

        public String getFamily(Locale l) {
            return font.getFamily(l);
        }

        public String getFontName() {
            return font.getFontName();
        }

        public String getFontName(Locale l) {
            return font.getFontName(l);
        }

        public float getItalicAngle() {
            return font.getItalicAngle();
        }

        public LineMetrics getLineMetrics(char[] chars, int beginIndex, int limit, FontRenderContext frc) {
            return wrap(font.getLineMetrics(chars, beginIndex, limit, frc));
        }

        public LineMetrics getLineMetrics(CharacterIterator ci, int beginIndex, int limit, FontRenderContext frc) {
            return wrap(font.getLineMetrics(ci, beginIndex, limit, frc));
        }

        public LineMetrics getLineMetrics(String str, FontRenderContext frc) {
            return wrap(font.getLineMetrics(str, frc));
        }

        public LineMetrics getLineMetrics(String str, int beginIndex, int limit, FontRenderContext frc) {
            return wrap(font.getLineMetrics(str, beginIndex, limit, frc));
        }

        public Rectangle2D getMaxCharBounds(FontRenderContext frc) {
            return wrap(font.getMaxCharBounds(frc));
        }

        public int getMissingGlyphCode() {
            return font.getMissingGlyphCode();
        }

        public String getName() {
            return font.getName();
        }

        public int getNumGlyphs() {
            return font.getNumGlyphs();
        }

        public String getPSName() {
            return font.getPSName();
        }

        public int getSize() {
            return font.getSize();
        }

        public float getSize2D() {
            return font.getSize2D();
        }

        public Rectangle2D getStringBounds(char[] chars, int beginIndex, int limit, FontRenderContext frc) {
            return wrap(font.getStringBounds(chars, beginIndex, limit, frc));
        }

        public Rectangle2D getStringBounds(CharacterIterator ci, int beginIndex, int limit, FontRenderContext frc) {
            return wrap(font.getStringBounds(ci, beginIndex, limit, frc));
        }

        public Rectangle2D getStringBounds(String str, FontRenderContext frc) {
            return wrap(font.getStringBounds(str, frc));
        }

        public Rectangle2D getStringBounds(String str, int beginIndex, int limit, FontRenderContext frc) {
            return wrap(font.getStringBounds(str, beginIndex, limit, frc));
        }

        public int getStyle() {
            return font.getStyle();
        }

        public AffineTransform getTransform() {
            return font.getTransform();
        }

        public boolean hasLayoutAttributes() {
            return font.hasLayoutAttributes();
        }

        public boolean hasUniformLineMetrics() {
            return font.hasUniformLineMetrics();
        }

        public boolean isBold() {
            return font.isBold();
        }

        public boolean isItalic() {
            return font.isItalic();
        }

        public boolean isPlain() {
            return font.isPlain();
        }

        public boolean isTransformed() {
            return font.isTransformed();
        }

        public GlyphVector layoutGlyphVector(FontRenderContext frc, char[] text, int start, int limit, int flags) {
            return font.layoutGlyphVector(frc, text, start, limit, flags);
        }
    }

    /**
     * Adds the row spacer to height, descent and maximum descent but leaves ascent unchanged, so
     * the baseline stays put and the extra space falls below the text. For example, a height of 16
     * plus a spacer of 8 gives 24.
     */
    private class WrappedFontMetrics extends FontMetrics {

        private static final long serialVersionUID = 1L;

        private FontMetrics fontMetrics;

        public WrappedFontMetrics(Font font, FontMetrics fontMetrics) {
            super(font);
            this.fontMetrics = fontMetrics;
        }

        public int bytesWidth(byte[] data, int off, int len) {
            return fontMetrics.bytesWidth(data, off, len);
        }

        public int charWidth(char ch) {
            return fontMetrics.charWidth(ch);
        }

        public int charWidth(int codePoint) {
            return fontMetrics.charWidth(codePoint);
        }

        public int charsWidth(char[] data, int off, int len) {
            return fontMetrics.charsWidth(data, off, len);
        }

        public int getAscent() {
            return fontMetrics.getAscent();
        }

        public int getDescent() {
            return fontMetrics.getDescent() + getRowSpacer();
        }

        /**
         * Returns a new wrapper around the underlying font on each call.
         */
        public Font getFont() {
            return new WrappedFont(fontMetrics.getFont());
        }

        public FontRenderContext getFontRenderContext() {
            return fontMetrics.getFontRenderContext();
        }

        public int getHeight() {
            return fontMetrics.getHeight() + getRowSpacer();
        }

        public int getLeading() {
            return fontMetrics.getLeading();
        }

        public LineMetrics getLineMetrics(char[] chars, int beginIndex, int limit, Graphics context) {
            return wrap(fontMetrics.getLineMetrics(chars, beginIndex, limit, context));
        }

        public LineMetrics getLineMetrics(CharacterIterator ci, int beginIndex, int limit, Graphics context) {
            return wrap(fontMetrics.getLineMetrics(ci, beginIndex, limit, context));
        }

        public LineMetrics getLineMetrics(String str, Graphics context) {
            return wrap(fontMetrics.getLineMetrics(str, context));
        }

        public LineMetrics getLineMetrics(String str, int beginIndex, int limit, Graphics context) {
            return wrap(fontMetrics.getLineMetrics(str, beginIndex, limit, context));
        }

        public int getMaxAdvance() {
            return fontMetrics.getMaxAdvance();
        }

        public int getMaxAscent() {
            return fontMetrics.getMaxAscent();
        }

        public Rectangle2D getMaxCharBounds(Graphics context) {
            return wrap(fontMetrics.getMaxCharBounds(context));
        }

        public int getMaxDecent() {
            return fontMetrics.getMaxDecent() + getRowSpacer();
        }

        public int getMaxDescent() {
            return fontMetrics.getMaxDescent() + getRowSpacer();
        }

        public Rectangle2D getStringBounds(char[] chars, int beginIndex, int limit, Graphics context) {
            return wrap(fontMetrics.getStringBounds(chars, beginIndex, limit, context));
        }

        public Rectangle2D getStringBounds(CharacterIterator ci, int beginIndex, int limit, Graphics context) {
            return wrap(fontMetrics.getStringBounds(ci, beginIndex, limit, context));
        }

        public Rectangle2D getStringBounds(String str, Graphics context) {
            return wrap(fontMetrics.getStringBounds(str, context));
        }

        public Rectangle2D getStringBounds(String str, int beginIndex, int limit, Graphics context) {
            return wrap(fontMetrics.getStringBounds(str, beginIndex, limit, context));
        }

        public int[] getWidths() {
            return fontMetrics.getWidths();
        }

        public boolean hasUniformLineMetrics() {
            return fontMetrics.hasUniformLineMetrics();
        }

        public int stringWidth(String str) {
            return fontMetrics.stringWidth(str);
        }
    }

    /**
     * Draws the caret only as tall as the text itself, without the row spacer, and keeps its
     * stored bounds in step for repainting.
     */
    private class CaretImpl extends DefaultCaret {

        private static final long serialVersionUID = 1L;

        public CaretImpl() {
            setBlinkRate(500);
        }

        public void paint(Graphics g) {
            int dot = getDot();
            paintDot(g, dot);
        }

        /**
         * Stores the trimmed one-pixel-wide bounds before repaint, so only that area is redrawn
         * and the spacing below the text is left alone.
         */
        protected synchronized void damage(Rectangle r) {
            if (r == null) {
                return;
            }

            Rectangle rc = getVisibleRectangle(r);
            this.x = rc.x;
            this.y = rc.y;
            this.width = rc.width;
            this.height = rc.height;
            repaint();
        }

        /**
         * When the caret's bounds change, the old area is repainted before the fields are updated.
         * The previous caret image is thus erased before the new position is recorded.
         */
        private void paintDot(final Graphics g, final int dot) {
            if (g == null) {
                throw new IllegalArgumentException();
            }

            // Text component.
            JTextComponent comp = getComponent();
            if (comp == null) {
                return;
            }

            Rectangle r = null;
            try {
                r = comp.modelToView(dot);
            } catch (BadLocationException e) {
                return;
            }

            if (r == null) {
                return;
            }

            Rectangle rc = getVisibleRectangle(r);
            if (!rc.equals(new Rectangle(x, y, width, height))) {
                repaint();
                this.x = rc.x;
                this.y = rc.y;
                this.width = rc.width;
                this.height = rc.height;

            }
            if (isVisible()) {
                g.setColor(comp.getCaretColor());
                // Uses the trimmed height field rather than r.height, so the line stops at the
                // bottom of the text.
                g.drawLine(r.x, r.y, r.x, r.y + height - 1);
            }
        }

        private Rectangle getVisibleRectangle(final Rectangle modelRect) {
            if (modelRect == null) {
                throw new IllegalArgumentException();
            }

            int x = modelRect.x;
            int y = modelRect.y;
            int width = 1;
            // Removes the spacing from the model height. For example, a row height of 24 with a
            // spacer of 8 gives 16.
            int height = modelRect.height - getRowSpacer();
            return new Rectangle(x, y, width, height);
        }
    }

    /**
     * Paints highlights only over the text part of each row by clipping off the row spacer at the
     * bottom of the view bounds.
     */
    private class HighlighterImpl extends DefaultHighlighter {

        public HighlighterImpl() {
            super();
        }

        public void paintLayeredHighlights(Graphics g, int startOffset, int endOffset, Shape viewBounds, JTextComponent editor, View view) {

            Rectangle2D baseRect = viewBounds.getBounds2D();
            Shape lastClip = g.getClip();
            // The height is reduced by the spacer but kept at least 1, then intersected with the
            // current clip. For example, bounds 24 high with a spacer of 8 paint over 16 pixels.
            Rectangle2D clip = new Rectangle2D.Double(
                baseRect.getX(), baseRect.getY(),
                baseRect.getWidth(), Math.max(baseRect.getHeight() - getRowSpacer(), 1))
                    .createIntersection(lastClip.getBounds2D());

            if (clip.isEmpty()) {
                return;
            }

            g.setClip(clip);
            super.paintLayeredHighlights(g, startOffset, endOffset, viewBounds, editor, view);
            // Restores the earlier clip so that later painting is not limited to the highlight
            // area.
            g.setClip(lastClip);
        }

    }
}

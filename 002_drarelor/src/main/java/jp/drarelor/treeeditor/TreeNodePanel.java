/*
 * Displays one tree node as a row of the editor: a line-number label, a handle indented by the
 * node's level, an optional check box, a mark label, a content editor built by the editor panel's
 * ContentComponentFactory, and one editor per metadata column. A private LayoutManager sizes and
 * places all of these on each layout pass, using the document style, the zoom scale and the column
 * rectangles from the parent's LevelMarker. Listeners on the TreeNode and the DocumentStyle
 * rebuild, recolor or re-lay-out parts of the row when node properties or metadata definitions
 * change, so dispose() must be called to detach them. Mouse and focus adapters turn clicks into
 * row selection, popup menus and focus notifications, which go to the owning TreeEditorPanel and
 * to the registered TreeNodePanelListeners.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.notify.AbstractTreeNodeNotify;
import jp.drarelor.treeeditor.op.ChangeSelectionOp;
import jp.drarelor.treeeditor.theme.HandleRenderer;

/**
 * TreeNode の表示用コンポーネントです。
 * TreeEditorPanel に配置されます。
 */
public class TreeNodePanel extends JLayeredPane implements Autoscroll {
	private static final long serialVersionUID = 1L;
	/**
	 * Horizontal gap in pixels. During layout it is added after the handle and beside the mark
	 * label, and on both sides of a visible check box.
	 */
	public static final int H_GAP = 3;
	/** 行番号ラベル幅。 */
	public static final int LABEL_SIZE = 24;
	/** 内容エディタとの間隔。 */
	public static final int SEPARATE_SIZE = 2;
	/** 選択行の行番号ラベルの背景色。 */
	public static final Color FOCUSED_LINE_BACKGROUND_COLOR = new Color(0x6495ed);
	/** 選択行の文字色。 */
	private static final Color FOCUSED_TEXT_COLOR = new Color(0x800000);
	/**
	 * Color of the vertical level guide lines that paintComponent draws when the style turns them
	 * on.
	 */
	private static final Color LEVEL_LINE_COLOR = new Color(0xf0f0f0);
	/** 列間隔px */
	private static final int COLUMN_MARGIN = 2;

	/**
	 * Owning editor panel. It supplies the model, style, LevelMarker and content factory, and it
	 * looks up other rows' panels by node or by line.
	 */
	private TreeEditorPanel parent;
	private TreeNode node;
	/**
	 * Registered TreeNodePanelListeners. They are told about selection changes and focus changes.
	 */
	private ListenerList listeners;

	/**
	 * Editor for the node's content. refreshContentComponent may remove it and put a new instance
	 * in its place, so an earlier reference can end up pointing at a component that is no longer
	 * in the panel.
	 */
	private JComponent contentComponent;

	/**
	 * Line-number label. getLine() parses its text, and empty text means no line has been assigned
	 * yet.
	 */
	private JLabel label;
	private JLabel markLabel;
	/**
	 * Handle placed after the indent. The mouse adapters ignore clicks inside its expand
	 * rectangle.
	 */
	private ControlLabel controlLabel;
	/**
	 * Mirrors node.isSelected(). It is separate from the row-highlight flag `selected`.
	 */
	private JCheckBox checkBox;

	/**
	 * 指定ノードのパネルでフォーカスを持つ TextArea を取得します。
	 * 複数ノードが選択されている場合や、TextArea でない場合は null を返します。
	 * @param panel エディタパネル
	 * @param node 対象ノード
	 * @return フォーカスを持つ TextArea
	 * @throws IllegalArgumentException 引数が null の場合にスローされます。
	 */
	public static JTextArea getFocusedTextArea(TreeEditorPanel panel, TreeNode node) {
		if (panel == null || node == null) {
			throw new IllegalArgumentException();
		}
		// When more than one node is selected anywhere in the editor, there is no single target,
		// so null is returned.
		TreeNode[] nodes = panel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
		if (nodes != null && nodes.length > 1) {
			return null;
		}
		TreeNodePanel nodePanel = panel.getPanel(node);
		if (nodePanel == null) {
			return null;
		}
		// A focused metadata editor wins. Otherwise the content editor is returned even if it
		// lacks focus, so a non-null result only means the content editor is a JTextArea.
		JComponent comp = nodePanel.getFocusedComponent();
		if (!(comp instanceof JTextArea)) {
			return null;
		}
		return (JTextArea) comp;
	}

	/**
	 * Fixed bold font for the number label. `font` is used only for the handle; the content font
	 * is set from the style on each layout pass.
	 */
	private Font labelFont = new Font("Dialog", Font.BOLD, 12);
	private Font font = new Font("Dialog", Font.PLAIN, 12);
	/**
	 * Position among visible rows, kept apart from the label's line number. Only its parity
	 * matters, for alternating backgrounds.
	 */
	private int visibleLine;
	/**
	 * Row highlight used for multi-row selection. It is independent of the check box state.
	 */
	private boolean selected;
	/** 奇数行の背景色 */
	private static Color TEXTAREA_COLOR_ODD =
		new Color(0xf0f0f0);
	/**
	 * Runs undoable operations such as ChangeSelectionOp. It also builds the popup menu and
	 * supplies the zoom scale used in layout.
	 */
	private TreeEditorContext context;
	private SelectionListenerImpl selectionListener;
	private TreeNodeListenerImpl treeNodeListener;
	/**
	 * Depth set by setLevel. It drives the indent, font and line margin during layout, and how
	 * many level lines get painted.
	 */
	private int level;
	/** 現時点でのコンテントのタイプ。 */
	private Class<?> currentContentType;
	/**
	 * Permission fixed at construction. panelEditable can only narrow it at runtime.
	 */
	private boolean editable;
	/**
	 * Drop indicators kept in the drag layer so they draw above the row's other children.
	 */
	private InsertLines insertLines;
	/** メタデータエディタの対応表｡ */
	private HashMap<Integer, JComponent> metadataEditorMap;
	/**
	 * The last array passed to setSelectionElements, kept so that an equal array can be skipped.
	 */
	private SelectionElement[] currentSelections;

	/** パネルごとの編集可否 */
	private boolean panelEditable;
	/**
	 * True from a focus gain to the next focus loss on any component watched by a
	 * TextAreaFocusAdapter.
	 */
	private boolean focusGained;
	/** ポップアップメニュー */
	private JPopupMenu popupMenu;

	/**
	 * パネルを構築します。
	 * @param context エディタ操作の起点となるコンテキスト。
	 * @param parent 親コンポーネント。
	 * @param node 表示対象ノード
	 * @param editable パネルの編集許可
	 */
	public TreeNodePanel(TreeEditorContext context, TreeEditorPanel parent,
			TreeNode node, boolean editable) {
		// Plain fields are assigned before any child component is built, because
		// createContentComponent and createMetadataEditor read editable, panelEditable and parent.
		this.parent = parent;
		this.node = node;
		this.level = 0;
		this.visibleLine = 0;
		this.context = context;
		this.selected = false;
		this.editable = editable; // 先に設定しなければ以降の初期化が困難
		this.currentSelections = null;
		setBackground(Color.WHITE);
		this.panelEditable = true;
		this.focusGained = false;
		this.popupMenu = null;

		// Listener list and metadata map must exist before the children are built:
		// refreshMetadatas fills the map, and focus events report through the list.
		this.listeners = new ListenerList(this);
		this.metadataEditorMap = new HashMap<Integer, JComponent>();

		// The custom manager reads label, checkBox, markLabel, controlLabel, contentComponent and
		// insertLines when it lays out, so all of them must be set before the first layout pass.
		setLayout(new TreeNodeLayoutManager());

		label = new NodeTitleLabel(parent, "");
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setBackground(Color.lightGray);
		label.setFont(labelFont);
		add(label);
		// The panel itself gets a mouse adapter and a focus adapter with column -1. Across this
		// class, -1 means the content editor rather than a metadata column.
		addMouseListener(new TextAreaMouseAdapter(node));
		addFocusListener(new TextAreaFocusAdapter(-1));

		markLabel = new JLabel();
		markLabel.setText("");
		markLabel.setOpaque(false);
		markLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		markLabel.setVerticalAlignment(SwingConstants.TOP);
		add(markLabel);

		checkBox = new JCheckBox();
		checkBox.setOpaque(false);
		// Initial check state comes from the node. After that, TreeNodeListenerImpl keeps the box
		// in step through setChecked.
		checkBox.setSelected(node.isSelected());
		checkBox.setEnabled(editable);
		// The listener reads the box's state as its old value when it is built, so the setSelected
		// call above has to come first.
		selectionListener = new SelectionListenerImpl(node, checkBox);
		checkBox.addActionListener(selectionListener);
		add(checkBox);

		controlLabel = new ControlLabel(parent.getModel(), this, editable);
		controlLabel.setOpaque(true);
		controlLabel.setHorizontalAlignment(SwingConstants.LEFT);
		controlLabel.setVerticalAlignment(SwingConstants.TOP);
		controlLabel.addMouseListener(new TextAreaMouseAdapter(node));
		controlLabel.addFocusListener(new TextAreaFocusAdapter(-1));
		controlLabel.setFont(font);
		add(controlLabel);

		treeNodeListener = new TreeNodeListenerImpl();
		// Registers on both the node and the document style. dispose() removes both registrations;
		// until then the node and the style still reference this panel.
		node.addTreeNodeListener(treeNodeListener);
		parent.getModel().getStyle().addDocumentStyleListener(treeNodeListener);

		// The content type is recorded before the editor is built, so isContentChanged can compare
		// against it later.
		currentContentType = getContentType();
		contentComponent = createContentComponent();
		add(contentComponent);

		// A single ColumnMouseAdapter handles column mouse events, and MouseListenerImpl also asks
		// it which cursor to show.
		ColumnMouseAdapter cmouseListener = new ColumnMouseAdapter( parent.getLevelMarker(), this, false );
		addMouseListener(cmouseListener);
		addMouseMotionListener(cmouseListener);

		insertLines = new InsertLines();
		// Two separate MouseListenerImpl instances are made: one receives mouseExited as a mouse
		// listener, the other receives mouseMoved as a motion listener.
		addMouseListener(new MouseListenerImpl(cmouseListener));
		addMouseMotionListener(new MouseListenerImpl(cmouseListener));

		// The handle's rendering depends on the node type. The same choice is made again when
		// propertyChanged receives code 9.
		if (node.getNodeType().equals(TreeNode.NODE_TYPE_TEXT)) {
			controlLabel.setPanelType(HandleRenderer.TYPE_TEXT);
		} else {
			controlLabel.setPanelType(HandleRenderer.TYPE_TOPIC);
		}

		// Sets the initial handle color and unselected label colors, then creates one editor for
		// each metadata definition.
		refreshControlLabel(false);
		refreshMetadatas(); // MetaData のコンポーネント化
	}
	
	
    /**
     * Drops the lazily built popup menu. The next popup trigger asks context.createPopupMenu() for
     * a new one.
     */
    public void clearCacheOfJS() {
    	popupMenu = null;
    }

	/**
	 * このコンポーネントを破棄します。
	 * OSのリソースなど手放すものがあればここで手放します。
	 */
	public void dispose() {
		// The null check lets a second dispose() call skip removing the listeners again.
		if (treeNodeListener != null) {
			node.removeTreeNodeListener(treeNodeListener);
			parent.getModel().getStyle().removeDocumentStyleListener(treeNodeListener);
			treeNodeListener = null;
		}
		if (getParent() != null) {
			getParent().remove(this);
		}
		if (contentComponent != null) {
			disposeContentComponent(contentComponent);
		}

		// The keys are copied to an array first because entries are removed inside the loop;
		// removing while iterating the key set directly would throw
		// ConcurrentModificationException.
		Integer[] metadataIndices = metadataEditorMap.keySet().toArray(
				new Integer[0]);
		for (int i = 0; i < metadataIndices.length; i++) {
			int metadataIndex = metadataIndices[i];
			disposeMetadataEditor(metadataEditorMap
					.get(metadataIndex));
			metadataEditorMap.remove(metadataIndex);
		}
	}
	/**
	 * TreeNodePanelListener を追加します。
	 * @param l TreeNodePanelListener
	 */
	public void addTreeNodePanelListener(TreeNodePanelListener l) {
		// ListenerList rejects null with IllegalArgumentException. ArrayList accepts duplicates,
		// and a listener added twice is notified twice.
		listeners.addTreeNodePanelListener(l);
	}
	/**
	 * TreeNodePanelListener を削除します。
	 * @param l TreeNodePanelListener
	 */
	public void removeTreeNodePanelListener(TreeNodePanelListener l) {
		listeners.removeTreeNodePanelListener(l);
	}
	/**
	 * このコンポーネントが属しているパネルを取得します。
	 * @return このコンポーネントが属しているパネル
	 */
	
	public TreeEditorPanel getTreeEditorPanel() {
		return parent;
	}


	/**
	 * 階層レベルを設定します。
	 * @param level 階層
	 */
	public void setLevel(int level) {
		// The level is only stored. No layout or repaint happens here, so the new indent and font
		// show up on the next layout pass.
		this.level = level;
	}
	/**
	 * 指定のメタデータに対するインデント幅を返します。
	 * @param metadataIndex メタデータの番号
	 * @return インデント幅
	 */
	public int getIndentWidth(int metadataIndex) {
		// The column's x comes from the LevelMarker. A hidden column, for which the rectangle is
		// null, yields 0.
		Rectangle rc = parent.getLevelMarker().getColumnRectangle( metadataIndex );
		if ( rc == null ) {
			return 0;
		}
		return rc.x;
	}
	/**
	 * インデント幅を返します。
	 * @return インデント幅
	 */
	public int getIndentWidth() {
		int indentWidth = parent.getModel().getStyle().getIndentSize(level);

		Dimension markLabelSize = markLabel.getSize();
		Dimension checkBoxSize = checkBox.getSize();
		Dimension controlLabelSize = controlLabel.getSize();

		// Adds a fixed 38 px, the style's indent for this level, and the current laid-out widths
		// of the mark label, check box and handle. Before the first layout those sizes are 0, so
		// an indent of 20 gives 58.
		return 38 + indentWidth
				+ markLabelSize.width
				+ checkBoxSize.width
				+ controlLabelSize.width;
	}

	/**
	 * テキストが編集可能かどうかを返します。
	 * パネルの編集許可が与えられた上で、
	 * ノードのテキスト編集設定が true になっていれば
	 * true を返します。
	 * @return テキストが編集可能かどうか
	 */
	public boolean isTextEditable() {
		if ( !editable ) { // パネル自体の編集許可が無ければ
			return false;
		}
		// panelEditable is the runtime switch set by setPanelEditable. The node's own flag has the
		// last word.
		if ( !panelEditable ) {
			return false;
		}
		return node.isTextEditable();
	}
	/**
	 * メタデータが編集可能かどうかを返します。
	 * パネルの編集許可が与えられた上で、
	 * ノードのメタデータ編集設定が true になっていれば
	 * true を返します。
	 * @param metadataIndex メタデータの番号
	 * @return メタデータが編集可能かどうか
	 */
	public boolean isMetadataEditable(int metadataIndex) {
		if ( !editable ) {
			return false;
		}
		if ( !panelEditable ) {
			return false;
		}
		MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
		// An out-of-range index reports not editable instead of throwing. For example, index 3
		// with three definitions returns false.
		if ( metadataIndex < 0 || !(metadataIndex < defs.length) ) {
			return false;
		}
		MetadataDef def = defs[ metadataIndex ];
		// Both the column definition and this node's metadata entry must allow text editing.
		if ( !def.isTextEditable() ) {
			return false;
		}
		return node.getMetadata( metadataIndex ).isTextEditable();
	}

	/**
	 * 編集許可を戻します。
	 * @return 編集許可
	 */
	public boolean isEditablePanelEditable() {
		// Reflects only the construction-time permission and ignores panelEditable.
		// setPanelEditable uses it as its guard.
		if ( !editable ) { // パネル自体の編集許可が無ければ
			return false;
		}
		return true;
	}
	/**
	 * フォーカス中がどうかを返します。
	 * @return フォーカス中かどうか
	 */
	public boolean hasFocusGained() {
		return focusGained;
	}


	/**
	 * パネルの編集可否を設定します。
	 * パネルの編集許可が false の場合は例外です。
	 * @param panelEditable パネルの編集可否
	 * @throws IllegalStateException パネルの編集許可が false の場合にスローされます。
	 */
	public void setPanelEditable( boolean panelEditable ) {
		// Passing the current value is a no-op even on a panel that cannot be edited. Only an
		// actual change on such a panel throws.
		if ( this.panelEditable == panelEditable ) {
			return;
		}
		if ( !isEditablePanelEditable() ) {
			throw new IllegalStateException();
		}
		this.panelEditable = panelEditable;
		// Rebuilds the content editor when its editability no longer matches, then does the same
		// for the metadata editors.
		refreshEditable();
		refreshMetadataEditors();
	}


	/**
	 * フォーカスを持つコンポーネントを返します。
	 * メタデータエディタにフォーカスが無ければ内容エディタを返します。
	 * @return フォーカスを持つコンポーネント
	 */
	public JComponent getFocusedComponent() {
		// HashMap order is unspecified, but at most one component holds focus, so the order does
		// not change the result.
		Iterator<JComponent> it = metadataEditorMap.values().iterator();
		while (it.hasNext()) {
			JComponent comp = it.next();
			if ( comp.hasFocus() ) {
				return comp;
			}
		}
		return contentComponent;
	}


	public JComponent getContentComponent() {
		return contentComponent;
	}

	/**
	 * 対応しているノードを取得します。
	 * @return 対応しているノード
	 */
	public TreeNode getNode() {
		return node;
	}


	/**
	 * この矩形領域が可視化されるまでスクロールします。
	 * このコンポーネントのサイズが 0x0 の場合は、
	 * 何もしません。
	 * @param aRect このコンポーネントに相対的な矩形領域
	 */
	public void scrollRectToVisible(Rectangle aRect) {
		// Skips scrolling while the panel has no size, for example before its first layout,
		// because there is nothing meaningful to bring into view.
		Dimension size = getSize();
		if ( size.width == 0 && size.height == 0 ) {
			return;
		}
		super.scrollRectToVisible(aRect);
	}
	/**
	 * 挿入指示線を表示します。
	 * 表示位置の指定は、ControlLabel のペイント位置指定をそのまま使います。
	 * @param position ControlLabel のペイント位置指定
	 */
	public void setInsertPosition(int position) {
		// UP, DOWN and RIGHT each show one indicator. Any other value hides all three.
		insertLines.setInsertPosition(position);
	}
	/**
	 * 現在の挿入指示線の位置を取得します。
	 * @return ControlLabel のペイント位置指定
	 */
	public int getInsertPosition() {
		return insertLines.getInsertPosition();
	}
	public JTextArea getMetadataTextArea(int targetIndex) {
		// Throws IllegalArgumentException both when the column has no editor and when the editor
		// is not a JTextArea, whereas getTextArea returns null.
		if (metadataEditorMap.containsKey(targetIndex)) {
			JComponent comp = metadataEditorMap.get(targetIndex);
			if (!(comp instanceof JTextArea)) {
				throw new IllegalArgumentException();
			}
			return (JTextArea) comp;
		} else {
			throw new IllegalArgumentException();
		}
	}
	public JComponent getMetadataComponent(int index) {
		// Only indices currently in metadataEditorMap are valid; any other index throws.
		if (metadataEditorMap.containsKey(index)) {
			return metadataEditorMap.get(index);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * 選択状況を設定します。
	 * @param selections 選択状況
	 */
	public void setSelectionElements(SelectionElement[] selections) {

		// 変化チェック
		if (currentSelections == null && selections == null) {
			return;
		}
		// Arrays.equals compares element by element with equals(), so a new array holding equal
		// elements counts as unchanged.
		if (currentSelections != null && selections != null) {
			if (Arrays.equals(currentSelections, selections)) {
				return;
			}
		}
		// Stored before the editors are touched, so passing the same array again returns early.
		currentSelections = selections;

		// カーソル消去(内容エディタ)
		setSelection(contentComponent, null);
		// Every metadata editor's selection is cleared first, so columns absent from the new array
		// end up with no cursor.
		Iterator<JComponent> comps = metadataEditorMap.values().iterator();
		while (comps.hasNext()) {
			JComponent comp = comps.next();
			setSelection(comp, null);
		}

		// カーソル設定
		if (selections != null) {
			for (SelectionElement selection : selections) {
				JComponent comp = null;
				// A negative column index addresses the content editor, the same convention
				// TextAreaFocusAdapter uses.
				int colIndex = selection.getColumnIndex();
				if (colIndex < 0) {
					comp = contentComponent;
				} else {
					comp = metadataEditorMap.get(colIndex);
				}
				// When a column has no editor the loop stops, and later elements of the array are
				// not applied.
				if (comp == null) {
					break;
				}

				setSelection(comp, selection);
			}
		}
	}


	/**
	 * Only FocusableContentComponent editors accept a selection; null and other component types
	 * are ignored without error.
	 */
	private void setSelection(JComponent comp, SelectionElement elem) {
		if (comp == null) {
			return;
		}
		if (!(comp instanceof FocusableContentComponent)) {
			return;
		}
		FocusableContentComponent fcomp = (FocusableContentComponent) comp;
		fcomp.setSelection(elem);
	}

	/**
	 * Created with -1 for the content editor or with a metadata column index. On focus gain it
	 * recolors the row, scrolls the focused area into view, then notifies the panel's listeners
	 * and the editor panel.
	 */
	private class TextAreaFocusAdapter extends FocusAdapter {
		private int colIndex;
		public TextAreaFocusAdapter(int colIndex) {
			this.colIndex = colIndex;
		}
		public void focusGained(FocusEvent e) {
			try {

			refreshTextAreaColors();

			LevelMarker levelMarker = parent.getLevelMarker();
			if (colIndex < 0) {
				// For the content editor, the scroll target starts at x 0 and spans the
				// LevelMarker's content width and the full row height.
				Dimension size = new Dimension( levelMarker.getContentWidth(), getSize().height);
				scrollRectToVisible(new Rectangle(new Point(0, 0), size));
			} else {
				DocumentStyle style = parent.getModel().getStyle();
				MetadataDef[] defs = style.getMetadataDefs();
				// Returning early for an out-of-range or hidden column skips all notifications
				// below, but the finally block still sets focusGained.
				if (colIndex >= defs.length) {
					return;
				}

				Rectangle rc = levelMarker.getColumnRectangle(colIndex);
				if (rc == null) {
					return;
				}
				scrollRectToVisible(new Rectangle(new Point(rc.x, 0), rc
						.getSize()));
			}
			listeners.notifyFocusChanged(colIndex);

			// The editor panel receives a SetTreeNodePanelFocusNotify naming this panel's node.
			parent.notifyFromTreeNodePanel( TreeNodePanel.this,
					new SetTreeNodePanelFocusNotify( node ));

			} finally {
				// フラグ: パネルでのフォーカスイン済み
				focusGained = true;
			}
		}
		/**
		 * Focus loss recolors the row and clears the flag, but notifies nobody.
		 */
		public void focusLost(FocusEvent e) {
			refreshTextAreaColors();

			// フラグを変更: パネルでのフォーカスイン済み
			focusGained = false;
		}
	}
	/**
	 * 内容エディタの TextArea を取得します。
	 * @return 内容エディタの TextArea
	 */
	public JTextArea getTextArea() {
		// Returns null when the factory produced a content editor that is not a JTextArea.
		if ( !(contentComponent instanceof JTextArea) ) {
			return null;
		}
		return (JTextArea) contentComponent;
	}
	/**
	 * インデックスラベルを表す JLabel を取得します。
	 * @return インデックスラベルを表す JLabel
	 */
	public JLabel getMarkLabel() {
		return markLabel;
	}

	/**
	 * 選択状態を返します。
	 * @return 選択状態
	 * @see TreeNodeSelection
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * 選択状態を設定します。
	 * @param selected 選択状態
	 * @see TreeNodeSelection
	 */
	public void setSelected(boolean selected) {
		// Setting the same value returns early, so listeners fire only on a real change.
		if (this.selected == selected) {
			return;
		}
		this.selected = selected;

		// Recolors this row and its siblings before listeners are told of the change.
		refreshTextAreaColors();

		listeners.notifySelectionChanged();
	}

	/**
	 * @see jp.drarelor.treeeditor.TreeNodePanel#selected
	 */
	public class TextAreaMouseAdapter extends MouseAdapter {
		/**
		 * Remembers whether a press already handled the popup trigger. Platforms differ on whether
		 * the trigger arrives on press or on release, and the flag stops the following release
		 * from also changing the selection.
		 */
		private TreeNode node;
		/** 今回トリガが発生した場合に立てるフラグ */
		private boolean popupTriggerOccurred;

		public TextAreaMouseAdapter(TreeNode node) {
			super();
			this.node = node;
			popupTriggerOccurred = false;
		}
		/**
		 * ポップアップメニュー表示処理を統合しています。
		 * 選択状態の吟味に、このフラグを使っています。
		 */
		public void mousePressed( MouseEvent e ) {
			// Presses inside the handle's expand rectangle are ignored here and left to the
			// handle.
			if ( e.getComponent() instanceof ControlLabel ) {
				Rectangle expandRect = controlLabel.getExpandRect();
				if ( expandRect != null && expandRect.contains( e.getPoint() ) ) {
					return;
				}
			}
			if ( e.isPopupTrigger() ) {
				// The menu is built once per panel when first needed and reused until
				// clearCacheOfJS().
				if (popupMenu == null) {
					popupMenu = context.createPopupMenu();
				}
				popupMenu.show( e.getComponent(), e.getX(), e.getY() );

				// Right-clicking an unselected row without Ctrl or Shift makes that row the only
				// selection, so the menu acts on it. A row that is already selected keeps the
				// existing multi-selection.
				if ( !isSelected() && !WidgetMaker.isControlDown(e) && !e.isShiftDown() ) {
					parent.setSelectedAll( parent.getRootNode(), false );
					setSelected( true );
				}
				popupTriggerOccurred = true;
			}
		}
		/**
		 * 一部ポップアップメニュー表示処理が統合されています。
		 * 選択状態制御に用いています。
		 */
		public void mouseReleased( MouseEvent e ) {
			// The same expand-rectangle exclusion as on press. This also skips the focus update at
			// the end.
			if ( e.getComponent() instanceof ControlLabel ) {
				Rectangle expandRect = controlLabel.getExpandRect();
				if ( expandRect != null && expandRect.contains( e.getPoint() ) ) {
					return;
				}
			}
			// A release after a press that showed the menu only clears the flag. The selection
			// stays as the press left it, and the focused node is still updated below.
			if ( popupTriggerOccurred ) {
				popupTriggerOccurred = false;
			} else if ( e.isPopupTrigger() ) {
				// ポップアップメニュー
				if (popupMenu == null) {
					// On platforms whose trigger arrives at release, the menu and the single-row
					// selection happen here instead.
					popupMenu = context.createPopupMenu();
				}
				popupMenu.show( e.getComponent(), e.getX(), e.getY() );
				if ( !isSelected() && !WidgetMaker.isControlDown(e) && !e.isShiftDown() ) {
					parent.setSelectedAll( parent.getRootNode(), false );
					setSelected( true );
				}
			} else if ( (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
					& e.getModifiers()) != 0) {
				// 選択状態制御
				setSelected(!isSelected());

			} else if ( e.isShiftDown() ) {
				// -- 範囲選択
				TreeNode focusedNode = parent.getFocusedNode();
				TreeNodePanel focused = null;
				if ( focusedNode != null ) {
					focused = parent.getPanel( focusedNode );
				}
				parent.setSelectedAll( parent.getRootNode(), false );
				if ( focused != null ) {
					int focusedLine = focused.getLine();
					int targetLine = TreeNodePanel.this.getLine();
					// ソート
					int minLine = Math.min(focusedLine, targetLine);
					int maxLine = Math.max(focusedLine, targetLine);
					for ( int i = minLine; i <= maxLine; i++ ) {
						TreeNodePanel panel = parent.getPanelByLine( i );
						// Line numbers that have no panel are skipped rather than ending the
						// range.
						if ( panel == null ) {
							continue;
						}
						panel.setSelected(true);
					}
				}
			} else {
				// A plain click makes this row the only selection.
				parent.setSelectedAll( parent.getRootNode(), false );
				setSelected( true );
			}
			// Every path that gets here ends by making this node the focused node, which the next
			// Shift-click uses as its anchor.
			parent.setFocusedNode( node, false );

		}
	}

	/**
	 * A release-only variant for metadata editors. The popup is chosen by the right mouse button
	 * rather than isPopupTrigger, Ctrl is detected through WidgetMaker.isControlDown, and focus
	 * finally moves to the clicked editor.
	 */
	private class MetadataTextAreaMouseAdapter extends MouseAdapter {
		private TreeNode node;
		private Component comp;
		public MetadataTextAreaMouseAdapter( TreeNode node, Component comp) {
			super();
			if ( node == null || comp == null ) {
				throw new IllegalArgumentException();
			}
			this.node = node;
			this.comp = comp;
		}
		public void mouseReleased(MouseEvent e) {
			if ( e.getComponent() instanceof ControlLabel ) {
				Rectangle expandRect = controlLabel.getExpandRect();
				if ( expandRect != null && expandRect.contains( e.getPoint() ) ) {
					return;
				}
			}
			// The row selection rules for the menu match TextAreaMouseAdapter.
			if ( SwingUtilities.isRightMouseButton(e) ) {
				// ポップアップメニュー
				if (popupMenu == null) {
					popupMenu = context.createPopupMenu();
				}
				popupMenu.show( e.getComponent(), e.getX(), e.getY() );
				if ( !isSelected() && !WidgetMaker.isControlDown(e) && !e.isShiftDown() ) {
					parent.setSelectedAll( parent.getRootNode(), false );
					setSelected( true );
				}
			} else if ( WidgetMaker.isControlDown( e ) ) {
				// 選択状態制御
				setSelected(!isSelected());

			} else if ( e.isShiftDown() ) {
				// -- 範囲選択
				TreeNode focusedNode = parent.getFocusedNode();
				// The range selection between the focused row and this row works as in
				// TextAreaMouseAdapter.
				TreeNodePanel focused = null;
				if ( focusedNode != null ) {
					focused = parent.getPanel( focusedNode );
				}
				parent.setSelectedAll( parent.getRootNode(), false );
				if ( focused != null ) {
					int focusedLine = focused.getLine();
					int targetLine = TreeNodePanel.this.getLine();
					// ソート
					int minLine = Math.min(focusedLine, targetLine);
					int maxLine = Math.max(focusedLine, targetLine);
					for ( int i = minLine; i <= maxLine; i++ ) {
						TreeNodePanel panel = parent.getPanelByLine( i );
						if ( panel == null ) {
							continue;
						}
						panel.setSelected(true);
					}
				}
			} else {
				parent.setSelectedAll( parent.getRootNode(), false );
				setSelected( true );
			}
			parent.setFocusedNode( node, false );
			// Focus is requested explicitly so the clicked metadata editor receives keyboard input
			// after the selection changes.
			comp.requestFocus();
		}

	}

	/**
	 * 行チェック状態を設定します。
	 * @param flag チェック状態
	 */
	private void setChecked(boolean flag) {
		// Called when the node's selected flag changes, to mirror it in the box. refresh() then
		// records the new state as the listener's old value, so the next user click is compared
		// against it and the op carries the right previous value.
		if (checkBox.isSelected() == flag) {
			return;
		}
		checkBox.setSelected(flag);
		refreshTextAreaColors();

		selectionListener.refresh();
	}
	/**
	 * フォーカスを与えます。
	 * すでに何れかのTextAreaにフォーカスがある場合は、
	 * 何もしません。
	 */
	public void requestFocus() {
		// Focus is left alone when any editor in this row already has it, so a focused metadata
		// column is not overridden by the content editor.
		if ( hasFocusOnTextAreas() ) {
			return;
		}
		contentComponent.requestFocus();
	}
	/**
	 * マークラベルを設定します。
	 * @param number マークラベル
	 */
	public void setMark(String number) {
		markLabel.setText(number);
	}
	/**
	 * JLabel にセットされる行番号を設定します。
	 * @param line JLabel にセットされる行番号
	 */
	public void setLine(int line) {
		// The text form is compared to skip redundant work. For example, setLine(12) while the
		// label shows "12" does nothing.
		String sline = String.valueOf(line);
		if (sline.equals(label.getText())) {
			return;
		}
		label.setText(sline);

		refreshTextAreaColors(); // 再ペイント
	}
	/**
	 * JLabel にセットされる行番号を返します。
	 * @return JLabel にセットされる行番号
	 */
	public int getLine() {
		// An empty label yields -1, which makes refreshTextAreaColor skip coloring until a line is
		// assigned.
		if (label.getText().equals("")) {
			return -1;
		} else {
			return Integer.parseInt(label.getText());
		}
	}
	public void setVisibleLine(int line) {
		// Recolors on change because the alternating background depends on the parity of
		// visibleLine.
		if (visibleLine == line) {
			return;
		}
		this.visibleLine = line;

		refreshTextAreaColors(); // 再ペイント
	}
	public int getVisibleLine() {
		return visibleLine;
	}
	/**
	 * マークラベルを取得します。
	 * @return マークラベル
	 */
	public String getMark() {
		return markLabel.getText();
	}
	/**
	 * レイアウトを要求します。
	 * 不変性：EDT 経由です。
	 * @param async 非同期フラグ
	 */
	public void requestLayout(boolean async) {
		// The async flag is passed to TreeEditorPanel.invokeEventDispatchThread. doLayout runs
		// TreeNodeLayoutManager and places every child before the repaint.
		TreeEditorPanel.invokeEventDispatchThread(new Runnable() {
			public void run() {
				doLayout();
				repaint();
			}
		}, async);
	}

	private boolean hasFocusOnTextAreas() {
		// Checks the content editor and every metadata editor. The panel's own focus and the
		// handle's focus do not count.
		if ( contentComponent != null && contentComponent.hasFocus() ) {
			return true;
		}
		Iterator<JComponent> compit = metadataEditorMap.values().iterator();
		while (compit.hasNext()) {
			JComponent comp = compit.next();
			if ( comp.hasFocus() ) {
				return true;
			}
		}
		return false;
	}
	/**
	 * このコンポーネントのリスナーを集めて、
	 * 一度に処理できるようにします。
	 */
	private class ListenerList {
		/**
		 * Keeps the owning panel so every callback receives it as its source.
		 */
		private TreeNodePanel owner;
		private ArrayList<TreeNodePanelListener> listeners;
		public ListenerList(TreeNodePanel owner) {
			if (owner == null) {
				throw new IllegalArgumentException();
			}
			this.owner = owner;
			listeners = new ArrayList<TreeNodePanelListener>();
		}
		public void addTreeNodePanelListener(TreeNodePanelListener l) {
			if (l == null) {
				throw new IllegalArgumentException();
			}
			listeners.add(l);
		}
		public void removeTreeNodePanelListener(TreeNodePanelListener l) {
			if (l == null) {
				throw new IllegalArgumentException();
			}
			listeners.remove(l);
		}

		/**
		 * The index loop reads size() on every pass, so a listener added during notification is
		 * called in the same pass. Listeners are called in registration order.
		 */
		public void notifySelectionChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeNodePanelListener l = listeners
						.get(i);
				l.selectionChanged(owner);
			}
		}

		public void notifyFocusChanged(int colIndex) {
			for (int i = 0; i < listeners.size(); i++) {
				TreeNodePanelListener l = listeners
						.get(i);

				l.focusChanged(owner, colIndex);
			}
		}
	}
	/**
	 * Ignores add and remove hints and places every child itself in calcSize. Preferred and
	 * minimum sizes are equal: the parent's width by the computed row height.
	 */
	private class TreeNodeLayoutManager implements LayoutManager {
		/** 親コンポーネントの幅。 */
		private int parentWidth = 0;
		public TreeNodeLayoutManager() {

		}
		public void addLayoutComponent(String name, Component component) {
		}
		public void removeLayoutComponent(Component comp) {

		}
		public Dimension preferredLayoutSize(Container target) {
			// The row's width always follows the container's parent, so it stretches to the editor
			// panel's width.
			Dimension parentSize = target.getParent().getSize();
			this.parentWidth = parentSize.width;

			// calcSize also moves and resizes children, so asking for the preferred size lays the
			// row out as a side effect.
			int totalHeight = calcSize();

			// 幅は親の幅に合わせる
			return new Dimension(this.parentWidth, totalHeight);
		}
		public Dimension minimumLayoutSize(Container target) {
			return preferredLayoutSize( target );	// 今のところ同じ
		}
		public void layoutContainer(Container target) {
			if (target == null) {
				return;
			}
			if ( target.getParent() == null ) {
				return;
			}
			// The height calcSize returns is not used here; only the placement of children
			// matters.
			Rectangle parentRect = target.getParent().getBounds();
			this.parentWidth = parentRect.width;
			calcSize();
		}
		/** 大きさを計算後、レイアウトします。 */
		private int calcSize() {
			// Preferred sizes are read first and then adjusted by gaps; the final sizes set below
			// subtract those gaps again.
			Dimension labelSize = label.getPreferredSize();
			Dimension checkBoxSize = checkBox.getPreferredSize();
			Dimension markLabelSize = markLabel.getPreferredSize();
			Dimension controlLabelSize = controlLabel.getPreferredSize();

			DocumentStyle docStyle = parent.getModel().getStyle();
			// The font depends on the zoom scale and the level. A RowHeightConfigurable editor
			// sets its own row height and returns the metrics used for the line margin.
			double scale = context.getScale();
			Font baseFont = docStyle.getFont( scale, level );
			FontMetrics fontMetrics = null;

			if ( contentComponent instanceof RowHeightConfigurable) {
				fontMetrics = ((RowHeightConfigurable)contentComponent).updateRowHeight( baseFont, docStyle, level );
			} else {
				fontMetrics = contentComponent.getFontMetrics( baseFont );
			}

			// The font is applied before the preferred size is read, so the height reflects the
			// scaled font.
			contentComponent.setFont( baseFont );

			Dimension contentSize = contentComponent.getPreferredSize();

			// チェックボックス分を補正
			if (!parent.getModel().getStyle().isCheckBoxVisible()) {
				// A hidden check box takes no width. A visible one gets H_GAP on both sides, so a
				// preferred width of 21 becomes 27.
				checkBoxSize.width = 0;
			} else {
				checkBoxSize.width += H_GAP * 2;
			}

			// The mark label gets a 3 px leading margin only when no check box sits in front of
			// it.
			int markMargin = 3;
			if ( checkBoxSize.width > 0 ) {
				markMargin = 0;
			}
			if ( markLabelSize.width > 0 ) {
				markLabelSize.width += H_GAP + markMargin;
			}

			// The handle's width includes one trailing H_GAP.
			controlLabelSize.width += H_GAP;

			int lineMargin = docStyle.getLineMargin( level, fontMetrics );

			// Row height is the largest of the number label, the content plus top and bottom
			// margins, and the handle. For example, label 16, content 15 with margin 2 (19) and
			// handle 18 give 19.
			int contentHeightWithMargin = contentSize.height + lineMargin * 2;

			int totalHeight = Math.max(labelSize.height, contentHeightWithMargin );
			totalHeight = Math.max(totalHeight, controlLabelSize.height);

			// コンテントの高さに従って、列の高さを変更
			totalHeight = calcColumnsHeight( totalHeight, contentSize.height, lineMargin );

			// Content fills the row minus its margins, but is never below 2*margin+1, so a tall
			// metadata column stretches the content editor as well. For example, row 40 and margin
			// 2 give 36.
			contentSize.height = Math.max(totalHeight - lineMargin * 2, lineMargin * 2 + 1 );

			int indentWidth = docStyle.getIndentSize(level);

			// The number label and the handle span the full row height. The handle's width drops
			// the trailing gap added above.
			label.setSize(LABEL_SIZE, totalHeight);
			controlLabel.setSize(controlLabelSize.width - H_GAP, totalHeight);

			if (checkBoxSize.width == 0) {
				checkBox.setSize(0, totalHeight);
			} else {
				checkBox.setSize(checkBoxSize.width - H_GAP * 2, totalHeight);
			}

			int markLabelWidth = markLabelSize.width;
			if (markLabelSize.width == 0) {
				markLabel.setSize(markLabelSize.width, totalHeight);
			} else {
				// A non-empty mark label is sized to its preferred width plus the width of one
				// space in the current font. The gap and margin added above stay as spacing in
				// front of it.
				markLabelWidth = markLabelSize.width +
					fontMetrics.stringWidth(" ");

				markLabel.setSize(markLabelWidth -
						( H_GAP + markMargin ), contentSize.height );
			}
			markLabel.setFont( baseFont.deriveFont(Font.BOLD) );

			int contentWidth = parent.getLevelMarker().getContentWidth();

			// The text area takes the LevelMarker's content width left over after the fixed parts.
			// For example, 600 - 24 - 2 - 27 - 21 - 0 - 40 gives 486; the editor is then set to
			// 485 and never below 1.
			int textAreaWidth = contentWidth -
				LABEL_SIZE - SEPARATE_SIZE -
				checkBoxSize.width - controlLabelSize.width -
				markLabelWidth - indentWidth;

			contentComponent.setSize(Math.max(textAreaWidth - 1, 1),
					contentSize.height);

			// Metadata editors are placed next. The returned x of the first visible column, or
			// parentWidth when there is none, is the cut-off beyond which row parts are hidden.
			int columnLeft = calcColumns(contentSize.height, lineMargin);

			// The number label sits at x 2. The handle follows after the label, a gap and the
			// indent; then come the check box, mark label and content in turn. Only the mark label
			// and content are moved down by the line margin.
			setNodeComponentLocation(label, 2, 0, columnLeft);
			setNodeComponentLocation(controlLabel, 2 + LABEL_SIZE
					+ H_GAP + indentWidth, 0, columnLeft);
			// A visible check box shifts right by one H_GAP, the leading half of its padding.
			int arrange = 0;
			if ( checkBoxSize.width > 0 ) {
				arrange = H_GAP;
			}
			setNodeComponentLocation(checkBox, arrange + 2 + LABEL_SIZE
					+ indentWidth + controlLabelSize.width, 0, columnLeft);
			setNodeComponentLocation(markLabel, 2 + LABEL_SIZE
					+ indentWidth + checkBoxSize.width
					+ controlLabelSize.width + markMargin,
					lineMargin, columnLeft);
			setNodeComponentLocation(contentComponent, 2 + LABEL_SIZE
					+ indentWidth + markLabelWidth
					+ checkBoxSize.width + controlLabelSize.width,
					lineMargin, columnLeft);

			// The insert indicators are resized to this row's final height and the handle's final
			// bounds.
			insertLines.layout( parentWidth, totalHeight, controlLabel.getBounds());

			return totalHeight;
		}

		/**
		 * A part whose right edge crosses the first metadata column's left edge is hidden rather
		 * than clipped. For example, with colLeft 300, a content editor at x 120 with width 200
		 * (right edge 320) becomes invisible.
		 */
		private void setNodeComponentLocation( Component comp, int x, int y, int colLeft) {
			if ( comp == null ) {
				throw new IllegalArgumentException();
			}
			comp.setLocation( x, y );

			// 列の左端にかかるコンポーネントは非表示にする
			int compRight = comp.getWidth() + x;
			if ( compRight <= colLeft ) {
				comp.setVisible( true );
			} else {
				comp.setVisible( false );
			}

		}

		/**
		 * Each editor is first given its column's width, so a preferred height that depends on
		 * width is computed for the real column. The row grows to the tallest editor plus margins,
		 * and hidden columns are skipped.
		 */
		private int calcColumnsHeight( int height, int contentHeight, int lineMargin ) {
			int maxHeight = height;
			MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
			for ( int i = 0 ; i < defs.length; i++ ) {
				if ( metadataEditorMap.containsKey( i ) ) {
					JComponent comp = metadataEditorMap.get(i);
					Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);
					if ( rc == null ) {
						continue;
					}

					// - 右枠線(境界線)分(1) - マージン(4)
					comp.setSize( new Dimension( rc.width -1 - COLUMN_MARGIN * 2, contentHeight ));

					// For example, an editor preferring 30 px with margin 2 raises a 19 px row to
					// 34.
					maxHeight = Math.max( maxHeight,
							comp.getPreferredSize().height + lineMargin * 2);
				}
			}

			return maxHeight;
		}

		/**
		 * Places each visible metadata editor at its column rectangle, offset by COLUMN_MARGIN and
		 * the line margin, and hides editors whose column is hidden. Returns the x of the first
		 * visible column in definition order.
		 */
		private int calcColumns( int contentHeight, int lineMargin ) {

			MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
			int colLeft = -1;
			for ( int i = 0 ; i < defs.length; i++ ) {
				if ( metadataEditorMap.containsKey( i ) ) {
					JComponent comp = metadataEditorMap.get(i);

					Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);
					if ( rc == null ) {
						comp.setVisible( false );
						continue;
					}
					comp.setVisible( true );

					Point p = new Point( rc.x + COLUMN_MARGIN, rc.y + lineMargin );
					comp.setLocation( p );


					// - 右枠線(境界線)分(1) - マージン(4)
					comp.setSize( new Dimension( rc.width -1 - COLUMN_MARGIN * 2, contentHeight ));

					if ( colLeft < 0 ) {
						colLeft = rc.x;
					}
				}
			}
			// With no visible column the cut-off is the full width, so no row part is hidden for
			// overlapping a column.
			if ( colLeft < 0 ) {
				return parentWidth;
			} else {
				return colLeft;
			}
		}
	}

	/**
	 * Turns a user click on the check box into an undoable ChangeSelectionOp run through the
	 * context. oldValue holds the last state sent, so an event without a real change produces no
	 * op.
	 */
	private class SelectionListenerImpl implements ActionListener {
		private TreeNode targetNode;
		private JCheckBox source;
		private boolean oldValue;

		public SelectionListenerImpl(TreeNode targetNode, JCheckBox source) {
			this.targetNode = targetNode;
			this.source = source;
			oldValue = source.isSelected();
		}

		public void refresh() {
			oldValue = source.isSelected();
		}

		public void actionPerformed(ActionEvent ev) {
			notifyChanged();
		}

		private void notifyChanged() {
			if (context == null) {
				return;
			}
			// Recoloring happens before the comparison, so it runs even when no op is issued.
			refreshTextAreaColors();
			boolean newValue = source.isSelected();
			if (newValue == oldValue) {
				return;
			}
			boolean old = oldValue;
			oldValue = newValue;
			// The op carries both the new and the previous value and is run by the context; the
			// node is not changed directly here.
			ChangeSelectionOp op = new ChangeSelectionOp(targetNode, newValue, old);
			context.execute(op);
		}
	}


	/**
	 * このコンポーネントを構成する TreeNode についてのイベントリスナー実装です。
	 * コンポーネントを変更したい場合は、このインターフェースよりも
	 * JComponent.addPropertyChangeListener() などを使うと良いでしょう。
	 * TreeNode の構造変更によるコンポーネントへの影響を受け取るためのものなので、
	 * 影響力がかなり強いのに注意しましょう。
	 * @see jp.drarelor.treeeditor.TreeNodePanel#node
	 */
	private class TreeNodeListenerImpl implements TreeNodeListener,
		DocumentStyleListener {
		/**
		 * Child and parent structure changes are not handled by this panel.
		 */
		public void childChanged(TreeNode source, int action,
				TreeNode child) {
		}
		public void parentChanged(TreeNode source, TreeNode parent) {
		}

		public void propertyChanged(TreeNode source, int prop,
				Object value) {
			// Code 2 recomputes the visibility of this node's subtree from the expand flags, then
			// lays out and repaints at once.
			if (prop == 2) {
				scanExpand(source);

				doLayout();
				repaint();
			}
			// Code 8 updates or rebuilds the content editor. The matching block below then
			// requests a synchronous layout so the new editor gets sized.
			if (prop == 8) {
				refreshContentComponent();
			}
			// Code 4 copies the node's selected flag into the check box.
			if (prop == 4) {
				setChecked(node.isSelected());
			}
			// Codes 6 and 7 only refresh the handle's tooltip.
			if (prop == 6 || prop == 7) {

				controlLabel.refreshToolTip();

			}

			if (prop == 8) {
				requestLayout(false);
			}

			if (prop == 9) {
				if (node.getNodeType().equals(TreeNode.NODE_TYPE_TEXT)) {
					controlLabel.setPanelType(HandleRenderer.TYPE_TEXT);
				} else {
					controlLabel.setPanelType(HandleRenderer.TYPE_TOPIC);
				}
				refreshControlLabel(false);
			}

			// Codes 10 and 11 recolor only this row, reading the node's foreground and background
			// values again.
			if ( prop == 10 || prop == 11 ) {
				refreshTextAreaColor();
			}

			// Code 12 goes through refreshEditable, which rebuilds the content editor only when
			// its editability differs.
			if ( prop == 12 ) {
				refreshEditable();
			}
		}
		/**
		 * Every metadata event and every metadata-definition event takes the same route: editors
		 * whose editability changed are dropped, then editors are added or removed to match the
		 * definitions.
		 */
		public void metadataAdded( TreeNode source, Metadata metadata ) {
			refreshMetadataEditors();
		}
		public void metadataChanged( TreeNode source, Metadata metadata ) {
			refreshMetadataEditors();
		}
		public void metadataRemoved( TreeNode source, Metadata metadata ) {
			refreshMetadataEditors();
		}
		public void metadatasUpdated( TreeNode source ) {
			refreshMetadataEditors();
		}
		public void metadataDefAdded( DocumentStyle style, MetadataDef def ) {
			refreshMetadataEditors();
		}
		public void metadataDefChanged( DocumentStyle style, MetadataDef def ) {
			refreshMetadataEditors();
		}
		public void metadataDefRemoved( DocumentStyle style, MetadataDef def ) {
			refreshMetadataEditors();
		}
		public void metadataDefsUpdated( DocumentStyle style ) {
			refreshMetadataEditors();
		}
		public void styleUpdated(
				DocumentStyle style,
				int prop) {
			// Every panel registers with the style, so each row recolors itself when the
			// alternating-color setting changes.
			if ( prop == PROP_CHANGE_ODD_COLOR ) {
				refreshTextAreaColor();
			}

			// Either handle color setting updates the handle. getControlLabelColor picks which one
			// applies to this node.
			if ( prop == PROP_TOPIC_HANDLE_COLOR || prop == PROP_TEXT_HANDLE_COLOR ) {
				// コントロールの色を更新
				controlLabel.setHandleColor( getControlLabelColor( node ));
			}
		}

		/**
		 * Walks the subtree. An expanded node recurses into its children, while a collapsed node
		 * stays visible and hides all its descendants. For example, A expanded with child B
		 * collapsed shows A and B and hides B's children. A node without a panel ends its branch.
		 */
		private void scanExpand(TreeNode node) {
			TreeNodePanel panel = parent.getPanel(node);
			if (panel == null) {
				return;
			}
			if (!node.isExpand()) {
				panel.setVisible(true);
				for (int i = 0; i < node.getChildrenCount(); i++) {
					TreeNode child = node.getChild(i);
					setVisible(child, false);
				}
				return;
			}
			panel.setVisible(true);
			for (int i = 0; i < node.getChildrenCount(); i++) {
				TreeNode child = node.getChild(i);
				scanExpand(child);
			}
		}
		/**
		 * Keeps descending even when a node has no panel, so deeper descendants are still updated.
		 */
		private void setVisible(TreeNode target, boolean flag) {
			TreeNodePanel panel = parent.getPanel(target);
			if (panel != null) {
				panel.setVisible(flag);
			}
			for (int i = 0; i < target.getChildrenCount(); i++) {
				TreeNode child = target.getChild(i);
				setVisible(child, flag);
			}
		}
	}

	/**
	 * Three thin panels in the drag layer mark the insert position above the row, below it, or
	 * right of the handle. setInsertPosition shows at most one at a time.
	 */
	private class InsertLines {
		/**
		 * Thickness in pixels of each indicator.
		 */
		private static final int BORDER_WIDTH = 3;
		private Component topInsertLine = new JPanel();
		private Component bottomInsertLine = new JPanel();
		private Component rightInsertLine = new JPanel();
		/**
		 * Starts at NONE, so no indicator shows until setInsertPosition is called.
		 */
		private int position = ControlLabel.NONE;
		public InsertLines() {
			Component[] comps = new Component[] {
					topInsertLine,
					bottomInsertLine,
					rightInsertLine,
			};
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				comp.setVisible(false);
				comp.setBackground(new Color(0xff4500));
				// The drag layer draws above the default layer that holds the row's other
				// children.
				add(comp, JLayeredPane.DRAG_LAYER);
			}
		}

		/**
		 * The top and bottom lines run from the handle's x to the row's right edge; the right line
		 * is a vertical bar at the handle's right edge. For example, a handle at x 50 with width
		 * 20 in an 800 px row gives lines spanning 50 to 800 and a bar at x 69.
		 */
		public void layout(int width, int height, Rectangle controlBounds) {
			int x = controlBounds.x;
			topInsertLine.setBounds(new Rectangle(x, 0,
					width - x, BORDER_WIDTH));
			bottomInsertLine.setBounds(new Rectangle(x, height
					- BORDER_WIDTH, width - x, BORDER_WIDTH));

			rightInsertLine.setBounds(new Rectangle(
					controlBounds.x + controlBounds.width -1, 0, BORDER_WIDTH, height));

		}
		/**
		 * 挿入位置を取得します。
		 * @return insertPosition 挿入位置
		 */
		public int getInsertPosition() {
			return position;
		}

		/**
		 * Unrecognised values such as NONE hide every indicator, and the value is stored as given.
		 */
		public void setInsertPosition(int position) {
			Component target = null;
			if (position == ControlLabel.UP) {
				target = topInsertLine;
			} else if (position == ControlLabel.DOWN) {
				target = bottomInsertLine;
			} else if (position == ControlLabel.RIGHT) {
				target = rightInsertLine;
			}

			Component[] comps = new Component[] {
					topInsertLine,
					bottomInsertLine,
					rightInsertLine,
			};
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				if (comp == target) {
					comp.setVisible(true);
				} else {
					comp.setVisible(false);
				}
			}
			this.position = position;
		}

	}
	/**
	 * Shows the column adapter's cursor when it claims the point and the default cursor otherwise,
	 * and clears the insert indicator when the mouse leaves the row.
	 */
	private class MouseListenerImpl extends MouseAdapter {
		private ColumnMouseAdapter colMouseAdapter;
		private Cursor defaultCursor;

		public MouseListenerImpl(ColumnMouseAdapter colMouseAdapter) {
			super();
			if (colMouseAdapter == null) {
				throw new IllegalArgumentException();
			}
			this.colMouseAdapter = colMouseAdapter;
			this.defaultCursor = Cursor.getDefaultCursor();
		}

		public void mouseMoved(MouseEvent e) {
			if (!colMouseAdapter.refreshCursor(e)) {
				TreeNodePanel.this.setCursor(defaultCursor);
			}
		}
		public void mouseExited(MouseEvent event) {
			TreeNodePanel.this.setInsertPosition(ControlLabel.NONE);
		}
	}
	/**
	 * コントロールラベルを取得します。
	 * @return コントロールラベル
	 */
	public ControlLabel getControlLabel() {
		return controlLabel;
	}
	/**
	 * コントロールラベルを設定します。
	 * @param controlLabel コントロールラベル
	 */
	public void setControlLabel(ControlLabel controlLabel) {
		// Only the field changes; the component is not added to or removed from the panel here.
		// Layout and painting then use the new reference.
		this.controlLabel = controlLabel;
	}
	/**
	 * 一定量の縦スクロールを入れます。
	 */
	public void autoscroll(Point cursorLocn) {
		// The requested rectangle runs from half a row height above the cursor through the whole
		// row. For example, height 40 and cursor y 5 give a span from -15 to 40, which pulls the
		// view up.
		int height = getHeight();
		int width = getWidth();
		Rectangle rect = new Rectangle(0, cursorLocn.y - (height / 2), width, height);
		rect.add(new Rectangle(0,0, width, height));
		this.scrollRectToVisible(rect);
	}
    /**
     * Top and bottom insets equal to the full height make the whole row an autoscroll zone during
     * a drag. The zero side insets turn off horizontal autoscroll.
     */
    public Insets getAutoscrollInsets() {
    	int height = getHeight();
		int width = 0; // 横スクロールを行わないので０
		return new Insets(height, width, height, width);
    }

	/**
	 * 階層の背景線表示を追加します。
	 */
	protected void paintComponent( Graphics g ) {
		// Level lines are drawn for levels 0 through the current level, each at the same x the
		// layout gives the handle at that level.
		super.paintComponent(g);

		Dimension size = getSize();
		g.setColor( LEVEL_LINE_COLOR );
		if ( parent.getModel().getStyle().isLevelLineVisible() ) {
			for ( int i = 0; i <= level; i++ ) {
				int x = getIndentX( i );

				g.drawLine( x, 0, x, size.height );
			}
		}
		if ( contentComponent != null ) {
			int contentLeft = contentComponent.getX();
			// Everything from the content editor's left edge to the row's right edge is filled
			// with the editor's background, so the row's tail matches the editor.
			if ( contentLeft < size.width ) { // 残り領域を背景色で塗りつぶし
				g.setColor( contentComponent.getBackground() );
				g.fillRect( contentLeft, 0, (size.width - contentLeft) + 1, size.height);
			}
		}
		MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
		g.setColor( Color.lightGray );
		int visibleColumns = 0;
		int lastx = -1;
		// Each visible column gets a border one pixel left of its x, and lastx remembers the right
		// edge of the last visible column.
		for ( int i = 0; i < defs.length; i++ ) {
			Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);
			if ( rc == null ) {
				continue;
			}
			int x = rc.x -1;
			g.drawLine(x, 0, x, size.height);
			visibleColumns++;
			lastx = rc.x + rc.width;
		}
		// A closing border after the last visible column, drawn only when at least one column is
		// visible.
		if ( visibleColumns > 0 ) {
			int x = lastx -1;
			g.drawLine( x, 0, x, size.height );
		}
	}

	/**
	 * Updates this row's number label and handle first, then recolors every sibling panel under
	 * the same parent node, this one included. A root node recolors only itself, and the loop
	 * stops at the first sibling without a panel.
	 */
	private void refreshTextAreaColors() {
		if ( isSelected() ) {
			refreshControlLabel( true );
		} else {
			refreshControlLabel( false );
		}


		// 最上位ノード
		TreeNode parentNode = node.getParent();
		if ( parentNode == null) {
			refreshTextAreaColor();
			return;
		}
		for (int i = 0; i < parentNode.getChildrenCount(); i++) {
			TreeNode child = parentNode.getChild(i);
			TreeNodePanel nodePanel = parent.getPanel(child);
			if (nodePanel == null) {
				return;
			}
			nodePanel.refreshTextAreaColor();
		}
	}

	/**
	 * Explicit node colors, meaning any value other than -1, win. Otherwise selected rows use
	 * FOCUSED_TEXT_COLOR for text, and the background comes from the check state and the
	 * alternate-row setting. The content and metadata editors share these colors, and a repaint is
	 * requested only if any of them changed.
	 */
	private void refreshTextAreaColor() {
		int line = getLine();
		if ( line < 0 ) {
			return; // 未初期化
		}
		Color foreground = null;
		Color background = null;
		int forevalue = node.getForeground();
		int backvalue = node.getBackground();

		if ( forevalue != -1 ) {
			foreground = new Color(forevalue);
		} else {
			if (isSelected()) {
				foreground = FOCUSED_TEXT_COLOR;
			} else {
				foreground = getDefaultTextAreaForeground(line);
			}
		}
		if ( backvalue != -1 ) {
			background = new Color(backvalue);
		} else {
			background = getDefaultTextAreaBackground(line);
		}

		boolean dirty = false;

		if ( !contentComponent.getForeground().equals( foreground ) ) {
			dirty = true;
		}
		contentComponent.setForeground(foreground);
		if ( !contentComponent.getBackground().equals( background ) ) {
			dirty = true;
		}
		contentComponent.setBackground(background);

		Iterator<JComponent> compit = metadataEditorMap.values().iterator();
		while (compit.hasNext()) {
			JComponent comp = compit.next();
			if ( !comp.getForeground().equals( foreground ) ) {
				dirty = true;
			}
			comp.setForeground(foreground);
			if ( !comp.getBackground().equals( background ) ) {
				dirty = true;
			}
			comp.setBackground(background);
		}

		if ( dirty ) {
			repaint();
		}
	}

	private Color getDefaultTextAreaForeground(int line) {
		return Color.black;
	}
	private Color getDefaultTextAreaBackground(int line) {
		if (checkBox.isSelected()) {
			return new Color(0xffffa0);
		} else if (parent.getModel().getStyle().isChangeOddColor()) {
			if (visibleLine % 2 != 0) {
				return Color.white;
			} else {
				return TEXTAREA_COLOR_ODD;
			}
		} else {
			return Color.white;
		}
	}
	/**
	 * コンテントコンポーネントを生成します。
	 * @return コンテントコンポーネント
	 */
	private JComponent createContentComponent() {
		// Mouse and focus adapters are attached only to an editable content editor, so clicks and
		// focus on a read-only editor do not go through them.
		boolean textEditable = isTextEditable();
		ContentComponentFactory factory = parent.getContentComponentFactory();
		JComponent contentComp = factory.create( this, this.editable, textEditable );

		if ( textEditable ) {
			contentComp.addMouseListener(new TextAreaMouseAdapter(node));
			contentComp.addFocusListener(new TextAreaFocusAdapter(-1));
		}
		return contentComp;
	}
	private void disposeContentComponent(JComponent comp) {
		ContentComponentFactory factory = parent.getContentComponentFactory();
		factory.dispose( comp );
	}
	/**
	 * When the editor is an UpdatableContentComponent that accepts the new content, it is updated
	 * in place. Otherwise the old editor is removed, disposed and replaced. The finally block
	 * recolors and repaints on every path, the early return included.
	 */
	private void refreshContentComponent() {
		if (!isContentChanged()) {
			return;
		}

		try {
			if (contentComponent != null) {
				RichContent currentContent = node.getContent();

				if ( currentContent != null && contentComponent instanceof UpdatableContentComponent ) {
					UpdatableContentComponent comp = (UpdatableContentComponent) contentComponent;
					if ( comp.isUpdatable(currentContent) ) {
						comp.update( currentContent );
						return;
					}
				}

				remove(contentComponent);
				disposeContentComponent(contentComponent);
			}

			currentContentType = getContentType();
			contentComponent = createContentComponent();
			add(contentComponent);
		} finally {
			refreshTextAreaColor();
			parent.repaintAll();
		}
	}

	/**
	 * A mismatch in editability or a change of type counts as changed. With the same type, String
	 * content is never rebuilt, while any other type always goes through refresh and may be
	 * updated in place.
	 */
	private boolean isContentChanged() {
		Class<?> contentType = getContentType();
		if (contentComponent != null && contentComponent instanceof FocusableContentComponent) {
			FocusableContentComponent fcc = (FocusableContentComponent) contentComponent;
			if (fcc.isEditable() != isTextEditable()) {
				return true;
			}
		}
		if (!contentType.equals(currentContentType)) {
			return true;
		}
		if (contentType.equals(String.class)) {
			return false;
		}
		return true;
	}

	private Class<?> getContentType() {
		RichContent content = node.getContent();
		// Null content is treated as plain String, matching the type a fresh text node reports.
		if (content == null) {
			return String.class;
		}
		return content.getClass();
	}

	/**
	 * Sets the handle color for the node's kind, then the number label's colors for selected or
	 * unselected.
	 */
	private void refreshControlLabel( boolean selected ) {
		controlLabel.setHandleColor( getControlLabelColor( node ) );

		if ( selected ) {
			label.setBackground( FOCUSED_LINE_BACKGROUND_COLOR );
			label.setForeground( Color.white );
		} else {
			label.setBackground( Color.white );
			label.setForeground( Color.black );
		}

		label.repaint();
	}

	/**
	 * The same x the layout uses for the handle's left edge at that level.
	 */
	private int getIndentX( int level ) {
		int indentWidth = parent.getModel().getStyle().getIndentSize(level);

		int x = 2 + LABEL_SIZE + H_GAP + indentWidth;

		return x;
	}

	/**
	 * パネル上のメタデータコンポーネント表示を
	 * 再編成します。
	 */
	public void refreshMetadatas() {
		// Compares definitions with existing editors. Indices from 0 to defs.length-1 that lack an
		// editor get one, and leftover keys are disposed and removed, for example keys 3 and 4
		// after definitions shrink from 5 to 3. Colors are refreshed only when something changed,
		// so new editors take the row's colors.
		TreeEditorModel model = parent.getModel();
		if ( model == null ) {
			return;
		}
		MetadataDef[] defs = model.getStyle().getMetadataDefs();

		// 読み込み済みキー
		ArrayList<Integer> idList = new ArrayList<Integer>();
		Iterator<Integer> loadedIndexIt = metadataEditorMap.keySet().iterator();
		while (loadedIndexIt.hasNext()) {
			idList.add(loadedIndexIt.next());
		}

		boolean dirty = false;
		for (int i = 0; i < defs.length; i++) {
			if (! metadataEditorMap.containsKey( i )) {
				// - 無ければ -追加
				JComponent comp = createMetadataEditor( i );

				metadataEditorMap.put( i, comp );

				add(comp); // 追加
				dirty = true;
			}
			// new Integer(i) selects remove(Object); remove(int) would delete by list position
			// instead.
			idList.remove(new Integer(i)); // ロード済みキーを除去
		}

		for (int i = 0; i < idList.size(); i++) {
			int index = idList.get(i).intValue();
			if (metadataEditorMap.containsKey( index )) {
				JComponent comp = metadataEditorMap.get(index);
				disposeMetadataEditor(comp);
				remove(comp);
				dirty = true;
			}
			metadataEditorMap.remove(index);
		}

		if ( dirty ) {
			refreshTextAreaColor();
		}
	}

	/**
	 * 指定のインデックスに対応したコンポーネントを生成します。
	 * 不変性;引数の妥当性はチェックしません。
	 * @param targetIndex メタデータのインデックス
	 * @return 生成したコンポーネント
	 */
	private JComponent createMetadataEditor( int targetIndex ) {
		// As with the content editor, only editable metadata editors get adapters. The focus
		// adapter carries the column index so that gaining focus scrolls to that column.
		ContentComponentFactory factory = parent.getContentComponentFactory();
		boolean metadataEditable = isMetadataEditable( targetIndex );
		JComponent contentComp = factory.createMetadata( this, targetIndex, this.editable, metadataEditable );

		if ( metadataEditable ) {
			contentComp.addMouseListener(new MetadataTextAreaMouseAdapter(node, contentComp));
			contentComp.addFocusListener(new TextAreaFocusAdapter(targetIndex));
		}

		return contentComp;
	}

	private void disposeMetadataEditor( JComponent comp ) {
		ContentComponentFactory factory = parent.getContentComponentFactory();
		factory.dispose( comp );
	}

	/**
	 * The first pass drops editors whose editability no longer matches, and refreshMetadatas then
	 * creates a fresh editor for each dropped index. Editors that are not
	 * FocusableContentComponent are never replaced here.
	 */
	private void refreshMetadataEditors() {
		MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();

		boolean changed = false;
		// 編集可能 <-> 編集禁止変更の場合は、ここで再編成
		for ( int i = 0; i < defs.length; i++ ) {
			if ( metadataEditorMap.containsKey( i ) ) {
				JComponent comp = metadataEditorMap.get( i );
				if (comp != null && comp instanceof FocusableContentComponent) {
					FocusableContentComponent fcc = (FocusableContentComponent) comp;
					if ( fcc.isEditable() != isMetadataEditable(i) ) {
						// 種類の異なるコンポーネントなので、一旦破棄
						disposeMetadataEditor(comp);
						metadataEditorMap.remove( i );
						remove( comp );

						changed = true;
					}
				}
			}
		}
		refreshMetadatas();

		if ( changed ) {
			parent.repaintAll();
		}
	}
	/**
	 * Nodes that TreeNodeIndex.isSection accepts use the topic handle color; all other nodes use
	 * the text handle color.
	 */
	private HandleColor getControlLabelColor( TreeNode node ) {
		if ( node == null ) {
			throw new IllegalArgumentException();
		}
		DocumentStyle style = parent.getModel().getStyle();
		HandleColor color = null;
		if ( TreeNodeIndex.isSection( node ) ) {
			color = style.getTopicHandleColor();
		} else {
			color = style.getTextHandleColor();
		}
		return color;
	}
	private void refreshEditable() {
		// Editability lives in the kind of content editor, so a change goes through content
		// refresh, which rebuilds on a mismatch.
		refreshContentComponent();
	}
	/**
	 * このパネルにフォーカスが与えられたことを通知します。
	 */
	public class SetTreeNodePanelFocusNotify
		extends AbstractTreeNodeNotify {

		/**
		 * Carries only the node, so receivers find the panel through the editor panel.
		 */
		public SetTreeNodePanelFocusNotify( TreeNode node ) {
			super( node );
		}
	}

}

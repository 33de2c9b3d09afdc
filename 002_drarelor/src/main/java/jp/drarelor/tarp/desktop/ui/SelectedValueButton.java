/*
 * Shows a value model's current selection as an image drawn inside a button, with an arrow button
 * that opens a popup of one or more JLists to choose from. In MODE_BUTTON the panel holds a
 * content button in the centre and a narrow arrow button on the east side; in any other mode it
 * holds only the arrow unit, which also draws the value. Both units are built from a JComboBox
 * whose inner button has its mouse listeners replaced, and they fall back to a plain JButton when
 * the combo box has no inner button. A ComboBoxModel is wrapped so that it looks like a model with
 * one unnamed list. Clicking a list item writes the choice into the model, discards the popup and
 * fires a "Submit" ActionEvent, and a press on the content button fires the same event directly.
 * The model's selection callback invalidates the panel, which renders the selected value into an
 * off-screen image that the units' paintOver methods then draw centred.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.drarelor.tarp.desktop.WidgetMaker;

import org.apache.commons.lang3.SystemUtils;

/**
 * 選択値ボタンです.
 * 
 * {@link ComboBoxModel}とコンポーネントを提供します.
 * {@link ComboBoxModel}からコントローラを生成し, それに対してコンポーネントを割り当てる形になります.
 * 
 */
public class SelectedValueButton extends JPanel implements SVButtonModelListener {
	/**
	 * シリアルバージョンIDです.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 生成モード：標準ボタンモード.
	 */
	public static final int MODE_BUTTON = 0;
	
	/**
	 * 生成モード：コンボボックスモード.
	 */
	public static final int MODE_COMBOBOX = 1;
		
	/**
	 * 送信アクションのコマンド名です.
	 */
	private static final String ACTION_NAME = "Submit";
	
	/**
	 * セレクションボタン目印である矢印の標準幅です.
	 */
	private static final int WIN_TRI_WIDTH = 7;
	
	/**
	 * Macにおけるセレクションボタン目印である矢印の標準幅です.
	 */
	private static final int MAC_OSX_TRI_WIDTH = 8;
	
	/**
	 * 矢印の標準マージンです.
	 */
	private static final int WIN_TRI_MARGIN = 8;
	
	/**
	 * Macにおける矢印の標準マージンです.
	 */
	private static final int MAC_OSX_TRI_MARGIN = 14;
	
	/**
	 * 矢印の標準高さです.
	 */
	private static final int TRI_HEIGHT = 4;
	
	/**
	 * ポップアップメニュー中リストの視認行数規定を行わないことを示す値です.
	 */
	private static final int DEFAULT_VISIBLE_ROW_COUNT = -1;
	
	/**
	 * Mac OS用インセットです.
	 */
	private static final Insets MAC_INSETS = new Insets(3, 8, 3, 8);
	
	/**
	 * 部品の優先幅です.
	 */
	private static final int CONTENT_PREFERRED_WIDTH = 24;
	
	/**
	 * 部品の最小幅です.
	 */
	private static final int CONTENT_MINIMUM_WIDTH = 8;
	
	/**
	 * プラットフォーム依存のインセットです.
	 */
	private static Insets currentInsets = null;
	
	/**
	 * プラットフォーム依存の矢印の幅です.
	 */
	private static Integer currentTriWidth = null;
	
	/**
	 * プラットフォーム依存の矢印の周りの空白幅です.
	 */
	private static Integer currentTriMargin = null;
	
	/**
	 * このコンポーネントの生成モードです.
	 */
	private int mode;

	/**
	 * {@link JContentButton}の参照です.
	 */
	private JContentButton contentButton;
	
	/**
	 * {@link JSelectionButton}の参照です.
	 */
	private JSelectionButton selectionButton;	
	
	/**
	 * コンポーネントのモデルです.
	 */
	private SVButtonModel valueModel;
	
	/**
	 * ポップアップメニュー中のリストです.
	 */
	private ArrayList<JList> lists;
	
	/**
	 * ポップアップメニュー中のリストコンテナです.
	 */
	private ArrayList<JPanel> listContainers;
	
	/**
	 * 選択値レンダラです.
	 */
	private SelectedValueButtonRenderer renderer;
	
	/**
	 * ペイント対象のサーフェスイメージです.
	 */
	private BufferedImage surfaceImage;
	
	/**
	 * リスト配置です.
	 */
	private int layoutOrientation;
	
	/**
	 * リスト視認行数です.
	 */
	private int visibleRowCount;
	
	/**
	 * リストセルレンダラです.
	 */
	private ListCellRenderer listCellRenderer;

	/**
	 * プラットフォーム依存のインセットを取得します.
	 * 
	 * @return プラットフォーム依存のインセット
	 */
	public static Insets getPlatformDependedInsets() {
		// Computed on the first call and cached in a static field. Windows gets zero insets and
		// every other platform gets MAC_INSETS (3, 8, 3, 8). The test here is
		// WidgetMaker.isWindows, while the arrow sizes test SystemUtils.IS_OS_MAC_OSX, so a
		// platform that is neither gets Mac insets but Windows arrow sizes.
		if (currentInsets == null) {
			if (WidgetMaker.isWindows()) {			
				currentInsets = new Insets(0, 0, 0, 0);
			} else {
				currentInsets = MAC_INSETS;
			}
		}
		return currentInsets;
	}
	
	/**
	 * プラットフォームに応じた標準矢印の幅を取得します.
	 * 
	 * @return プラットフォーム標準矢印の幅
	 */
	public static int getTriWidth() {
		// Cached after the first call: 8 on Mac OS X and 7 on every other OS.
		if (currentTriWidth == null) {
			if (SystemUtils.IS_OS_MAC_OSX) {
				currentTriWidth = MAC_OSX_TRI_WIDTH;
			} else {
				currentTriWidth = WIN_TRI_WIDTH;
			}
		}
		return currentTriWidth.intValue();
	}
	
	/**
	 * プラットフォームに応じた標準矢印の周りのスペース幅を取得します.
	 * 
	 * @return プラットフォーム標準矢印の周りの空白幅
	 */
	public static int getTriMargin() {
		// Cached after the first call: 14 on Mac OS X and 8 on every other OS.
		if (currentTriMargin == null) {
			if (SystemUtils.IS_OS_MAC_OSX) {
				currentTriMargin = MAC_OSX_TRI_MARGIN;
			} else {
				currentTriMargin = WIN_TRI_MARGIN;
			}
		}
		return currentTriMargin.intValue();
	}
	
	/**
	 * プラットフォームスタイルで外枠を調整します.
	 * 
	 * @param baseSize ベースサイズ
	 * @return プラットフォームスタイルを考慮した実際の必要とされるボタンサイズ
	 */
	public static Dimension toPlatformDependedSize(Dimension baseSize) {
		if (baseSize == null) throw new IllegalArgumentException();
		final Insets insets = getPlatformDependedInsets();
		// The insets are added on both axes. For example, a 100x20 base on a non-Windows platform
		// becomes 116x26.
		return new Dimension(baseSize.width + insets.left + insets.right, baseSize.height + insets.top + insets.bottom);
	}
	
	/**
	 * 親フレームを探索します.
	 * 
	 * @param component 探索を開始するコンポーネント
	 * @return 親フレーム
	 */
	public static Container getOwnerWindow(Component component) {
		if (component == null) throw new IllegalArgumentException();
		// Returns the component itself when it is a frame or dialog, and otherwise recurses
		// through getParent. A chain that ends without a JFrame or JDialog, such as an unattached
		// component or one inside some other window type, ends in IllegalArgumentException.
		if (component instanceof JFrame) {
			return (JFrame) component;
		}
		if (component instanceof JDialog) {
			return (JDialog) component;
		}
		final Component parent = component.getParent();
		if (parent == null) throw new IllegalArgumentException("フレームが見つかりません");
		return getOwnerWindow(parent);
	}	
	
	/**
	 * リストコントローラのアダプタです.
	 * 
	 *
	 */
	private static class SVButtonModelAdapter extends AbstractSVButtonModel implements ListDataListener {
		private ComboBoxModel model;
		/**
		 * Registers itself on the wrapped model, so every later change to that model is mirrored
		 * into this adapter's selection.
		 */
		public SVButtonModelAdapter(ComboBoxModel model) {
			if (model == null) throw new IllegalArgumentException();
			this.model = model;
			model.addListDataListener(this);
		}
		@Override
		public void contentsChanged(ListDataEvent e) {
			// Each kind of list data event is handled the same way: the wrapped model's current
			// selection is read again and set as the selection of list index 0.
			setSelectedItem(0, model.getSelectedItem());
		}
		@Override
		public void intervalAdded(ListDataEvent e) {
			setSelectedItem(0, model.getSelectedItem());
		}
		@Override
		public void intervalRemoved(ListDataEvent e) {
			setSelectedItem(0, model.getSelectedItem());
		}
		@Override
		public ListModel get(int index) throws ArrayIndexOutOfBoundsException {
			// Ignores the index and returns the single wrapped model. size reports 1, so the loops
			// over lists in the outer class only ask for index 0.
			return model;
		}
		@Override
		public int size() {
			return 1;
		}
		@Override
		public String getName(int index) throws ArrayIndexOutOfBoundsException {
			// A null name gives this list no header label in the popup (see addList).
			return null;
		}			
	}	
	
	/**
	 * レコードボタンを構築します.
	 * 
	 * @param mode モード
	 * @param valueModel 値モデル
	 */
	public SelectedValueButton(int mode, SVButtonModel valueModel) {
		// Every field is set before init() because init builds the child units, which read mode,
		// and then registers this panel as a listener on the model.
		if (valueModel == null) throw new IllegalArgumentException();
		this.mode = mode;
		this.valueModel = valueModel;
		contentButton = null;
		selectionButton = null;
		lists = new ArrayList<JList>();
		listContainers = new ArrayList<JPanel>();
		surfaceImage = null;
		renderer = new DefaultSelectedValueButtonRenderer();
		layoutOrientation = JList.VERTICAL;
		// The -1 makes updateList size each list to its model's full item count.
		visibleRowCount = DEFAULT_VISIBLE_ROW_COUNT;
		listCellRenderer = new DefaultListCellRenderer();
		init();
	}

	/**
	 * レコードボタンを構築します.
	 * 
	 * @param mode モード
	 * @param valueModel コンボボックスモデル
	 */
	public SelectedValueButton(int mode, ComboBoxModel valueModel) {
		// The adapter constructor rejects a null ComboBoxModel with IllegalArgumentException.
		this(mode, new SVButtonModelAdapter(valueModel));
	}
	
	/**
	 * レコードボタンを構築します.
	 * 
	 * @param valueModel 値モデル
	 */
	public SelectedValueButton(ComboBoxModel valueModel) {
		this(MODE_BUTTON, valueModel);
	}

	/**
	 * レコードボタンを構築します.
	 * 
	 * @param valueModel 値モデル
	 */
	public SelectedValueButton(SVButtonModel valueModel) {
		this(MODE_BUTTON, valueModel);
	}
	
	/**
	 * このコンポーネントのコントローラを取得します.
	 * 
	 * @return コントローラ
	 */
	public SVButtonModel getModel() {
		return valueModel;
	}
	
	/**
	 * リスナを追加します.
	 * 
	 * @param l リスナ
	 */
	public void addActionListener(ActionListener l) {
		if (l == null) throw new IllegalArgumentException();
		// Listeners are kept in JComponent's EventListenerList under the ActionListener key and
		// are read back by processActionEvent.
		listenerList.add(ActionListener.class, l);
	}
	
	/**
	 * リスナを削除します.
	 * 
	 * @param l リスナ
	 */
	public void removeActionListener(ActionListener l) {
		if (l == null) throw new IllegalArgumentException();
		listenerList.remove(ActionListener.class, l);
	}
	
	/**
	 * 選択されている値を得ます.
	 * 
	 * @return 選択されている値
	 */
	public Object getSelectedItem() {
		// Returns the model's single selection, whichever list it belongs to.
		return valueModel.getSelectedItem();
	}
	
	/**
	 * 選択値を指定します.
	 * 
	 * @param index リストインデックス
	 * @param value 値
	 */
	public void selectItem(int index, Object value) {
		// The model is updated first, so the repaint triggered by selectionChanged shows the new
		// value. Next the popup is hidden and dropped, and the Submit event is fired last.
		// selectionButton is created in both modes, so it is set once construction has finished.
		valueModel.setSelectedItem(index, value);
		selectionButton.closePopupMenu();
		dispatchSubmit();
	}
	
	/**
	 * リストの配置を設定します.
	 * 
	 * @param layoutOrientation リストの配置
	 */
	public void setLayoutOrientation(int layoutOrientation) {
		// Applies to lists that already exist. Lists created later get it through getList, which
		// calls updateList.
		this.layoutOrientation = layoutOrientation;
		updateList();
	}

	/**
	 * リストの行数を指定します.
	 * 
	 * @param rowCount 表示行数
	 */
	public void setVisibleRowCount(int rowCount) {
		// A negative value restores showing every row of each list.
		this.visibleRowCount = rowCount;
		updateList();
	}

	/**
	 * リストセルレンダラを指定します.
	 * 
	 * @param renderer リストセルレンダラ
	 */
	public void setListCellRenderer(ListCellRenderer renderer) {
		this.listCellRenderer = renderer;
		updateList();
	}
	
	/**
	 * 選択値レンダラを設定します.
	 * 
	 * @param renderer 選択値レンダラ
	 */
	public void setButtonRenderer(SelectedValueButtonRenderer renderer) {
		// Used from the next refreshContent on. While the renderer is null, prepareContent returns
		// early and the last surface image stays in place.
		this.renderer = renderer;
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModelListener#listAdded(jp.drarelor.tarp.desktop.ui.SVButtonModel, javax.swing.ListModel)
	 */
	@Override
	public void listAdded(SVButtonModel source, ListModel newModel) {	// 何もしない
	}	
	
	/* (非 Javadoc)
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModelListener#selectionChanged(jp.drarelor.tarp.desktop.ui.SVButtonModel)
	 */
	@Override
	public void selectionChanged(SVButtonModel source) {
		// The overridden invalidate re-renders the surface image before repaint is requested.
		invalidate();
		repaint();
	}

	/* (非 Javadoc)
	 * @see java.awt.Component#invalidate()
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		// Any invalidation re-renders the selected value, because the space available for it may
		// have changed.
		refreshContent();
	}
	
	/* (非 Javadoc)
	 * @see java.awt.Container#validateTree()
	 */
	@Override
	protected void validateTree() {
		super.validateTree();
		// Runs again after layout, since refreshContent reads the sizes that layout has just
		// assigned.
		refreshContent();
	}
	
	/**
	 * リストの表示設定を更新します.
	 */
	protected void updateList() {
		for (int i = 0; i < lists.size(); i++) {
			final JList listc = lists.get(i);
			// Skips the null slots that getList leaves when it pads the list.
			if (listc != null) {
				listc.setLayoutOrientation(layoutOrientation);
				int rowCount = visibleRowCount;
				if (rowCount < 0) {
					// Example: with the default -1 and a list model of 5 items, the list shows 5
					// rows.
					rowCount = listc.getModel().getSize();
				}
				listc.setVisibleRowCount(rowCount);				
				listc.setCellRenderer(listCellRenderer);
			}
		}		
	}

	/**
	 * ポップアップメニューを初期化します.
	 * 
	 * 管理対象のリストコントローラを取得し, {@link JPopupMenu}コンポーネントをエントリに追加します.
	 * 
	 * @param popupMenu ポップアップメニュー
	 */
	protected void initPopupMenu(JPopupMenu popupMenu) {
		if (popupMenu == null) throw new IllegalArgumentException();
		// Starts after any components already in the popup. Each addList returns the insertion
		// point for the next list, so the lists appear in index order.
		int targetIndex = popupMenu.getComponentCount();
		for (int i = 0; i < valueModel.size(); i++) {
			targetIndex = addList(popupMenu, targetIndex, i);
		}
	}
	
	/**
	 * ポップアップメニューを表示します.
	 * 
	 * リストの選択状態を更新した後, ポップアップメニューを表示します.
	 * 
	 * @param popupMenu ポップアップメニュー
	 */
	protected void showPopupMenu(JPopupMenu popupMenu) {
		if (popupMenu == null) throw new IllegalArgumentException();
		// リストを用意
		for (int i = 0; i < valueModel.size(); i++) {
			final JList list = getList(i);
			final Object listSelected = list.getSelectedValue();
			final Object modelSelected = getSelectedItem(i, list);
			if (modelSelected != null) {
				if (listSelected == null) {					// リスト未選択
					list.setSelectedValue(modelSelected, true /* ensure index is visible */);
				} else if (!listSelected.equals(modelSelected)) {	// リストの選択値変更
					list.setSelectedValue(modelSelected, true /* ensure index is visible */);
				}
			} else {
				list.getSelectionModel().clearSelection();
			}
		}
		// Widens the list containers to the panel's width before the popup is measured.
		updateSize();
		JComponent button = contentButton;
		// In combobox mode contentButton is null, so the popup is anchored to the selection unit.
		// In button mode it is anchored to the content button, so it opens under the control's
		// left edge.
		if (mode == MODE_COMBOBOX) {
			button = selectionButton;
		}
		// Placed just below the anchor button, flush with its left edge.
		popupMenu.show(button, 0, button.getHeight());
	}
	
	/**
	 * 部品初期化を行います.
	 */
	protected void init() {
		setLayout(new BorderLayout());
		if (mode == MODE_BUTTON) {
			contentButton = new JContentButton();
			selectionButton = new JSelectionButton();
			add(contentButton, BorderLayout.CENTER);
			add(selectionButton, BorderLayout.EAST);
			// Fixes the arrow unit's width in all three size hints while keeping the heights it
			// reports. Example: Windows 7 + 8 + 1 = 16 pixels; Mac 8 + 14 + 1 = 23 pixels.
			final int TRI_WIDTH = getTriWidth() + getTriMargin() + 1;
			Dimension d = selectionButton.getMaximumSize();
			selectionButton.setMaximumSize(new Dimension(TRI_WIDTH, d.height));
			d = selectionButton.getMinimumSize();
			selectionButton.setMinimumSize(new Dimension(TRI_WIDTH, d.height));
			d = selectionButton.getPreferredSize();
			selectionButton.setPreferredSize(new Dimension(TRI_WIDTH, d.height));
		} else {
			// contentButton stays null here, and refreshContent's combobox branch never touches
			// it.
			selectionButton = new JSelectionButton();
			add(selectionButton, BorderLayout.CENTER);
		}
		// Registered last, so model callbacks only arrive once both child units exist.
		valueModel.addSVButtonModelListener(this);
	}
	
	/**
	 * リストを取得します.
	 * 
	 * このメソッドが呼ばれてからリスナが保存されます.
	 * 
	 * @param index インデックス
	 * @return リスト
	 */
	protected synchronized JList getList(final int index) {
		// Creates each JList lazily and caches it per list index. Popups that are rebuilt later
		// reuse the same JList instances.
		if (index < lists.size()) {
			final JList listc = lists.get(index);
			if (listc != null) return listc;
		}
		final JList listc = new JList(valueModel.get(index));
		// The listener is bound to this list index, so a click writes the chosen value into the
		// matching list of the model.
		listc.addMouseListener(new ListSelectionListenerImpl(index, listc));
		// Pads with nulls so set(index) works when indices are requested out of order. For
		// example, with an empty cache and index 2, three nulls are added and slot 2 is then
		// replaced.
		for (int i = lists.size(); i <= index; i++) {
			lists.add(null);
		}
		lists.set(index, listc);
		// Applies the current orientation, row count and cell renderer to the new list, and again
		// to every cached list.
		updateList();		
		return listc;
	}	
	
	/* (非 Javadoc)
	 * @see java.awt.Component#processEvent(java.awt.AWTEvent)
	 */
	@Override
	protected void processEvent(AWTEvent e) {
		super.processEvent(e);
		// After the default handling, ActionEvents go to the action listeners. dispatchSubmit
		// calls this directly instead of posting to the event queue, so listeners run
		// synchronously on the caller's thread.
		if (e instanceof ActionEvent) {
			processActionEvent((ActionEvent) e);
		}
	}

	
	/**
	 * アクションイベントを登録済みのリスナへ通知します.
	 * 
	 * @param e アクションイベント
	 */
	protected void processActionEvent(ActionEvent e) {
		if (e == null) throw new IllegalArgumentException();
		// Listeners are called in the order of the returned array. An exception thrown by one of
		// them stops the rest.
		final ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
		if (listeners == null) return;
		for (int i = 0; i < listeners.length; i++) {
			final ActionListener l = listeners[i];
			l.actionPerformed(e);
		}
	}
	
	/**
	 * 選択値送信イベントを発行します.
	 */
	protected void dispatchSubmit() {
		// The source is this panel and the command is "Submit", for both a content-button press
		// and a list selection.
		final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_NAME);
		processEvent(event);
	}
	
	/**
	 * リストアイテムを構築します.
	 * 
	 * @param popupMenu ポップアップメニュー
	 * @param targetIndex ターゲットインデックス
	 * @param index リストインデックス
	 * @return 次の項目の挿入位置
	 */
	private int addList(JPopupMenu popupMenu, int targetIndex, int index) {
		if (popupMenu == null) throw new IllegalArgumentException();
		// With no name, a separator goes before the list unless the list would be the popup's
		// first component. With a name, a header label goes before it, using a light blue
		// background and a 10-point plain font.
		final String name = valueModel.getName(index);
		if (name == null) {
			if (targetIndex > 0) {
				final Component added = popupMenu.add(new JSeparator(), targetIndex);
				// getComponentIndex + 1 is the slot right after the component just inserted.
				targetIndex = popupMenu.getComponentIndex(added) + 1;
			}
		} else {
			final JPanel panel = new JPanel(new BorderLayout());
			final JLabel label = new JLabel(name);
			label.setBackground(new Color(204, 245, 255));
			label.setFont(new Font(null, Font.PLAIN, 10));
			label.setOpaque(true);
			panel.add(label, BorderLayout.CENTER);
			final Component added = popupMenu.add(panel, targetIndex);
			targetIndex = popupMenu.getComponentIndex(added) + 1;
		}
		return addListContainer(popupMenu, targetIndex, index);
	}

	/**
	 * リストコンテナを構築します.
	 * 
	 * @param popupMenu ポップアップメニュー
	 * @param targetIndex ターゲットインデックス
	 * @param index リストインデックス
	 * @return 次の項目の挿入位置
	 */
	private int addListContainer(JPopupMenu popupMenu, int targetIndex, int index) {
		if (popupMenu == null) throw new IllegalArgumentException();
		// The cached JList is wrapped in a new scroll pane each time. Swing's add takes a
		// component out of its previous parent, so the list moves into the new popup.
		final JList list = getList(index);
		final JPanel listContainer = new JPanel(new BorderLayout());

		// リストをスクロール対応にして追加
		final JScrollPane scrollPane = new JScrollPane(list);
		// 水平スクロールバーは表示しない
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		listContainer.add(scrollPane, BorderLayout.CENTER);
		
		final Component added = popupMenu.add(listContainer, targetIndex);
		// initPopupMenu visits indices in order, so on the first build appending keeps each
		// container at the slot of its list index. Later rebuilds replace the slot, so updateSize
		// only sees the current containers.
		if (listContainers.size() <= index) {
			listContainers.add(listContainer);
		} else {
			listContainers.set(index, listContainer);
		}
		return popupMenu.getComponentIndex(added) + 1;
	}
	
	/**
	 * 選択値を取得します.
	 *
	 * @param listIndex リストインデックス
	 * @param list 参照されたJList
	 * @return 選択値
	 */
	private Object getSelectedItem(int listIndex, JList list) {
		if (list == null) throw new IllegalArgumentException();
		// Returns null when nothing is selected, or when the selection belongs to another list;
		// showPopupMenu then clears that list.
		final Object modelSelected = valueModel.getSelectedItem();
		if (modelSelected == null) return null;
		if (listIndex != valueModel.getSelectedListIndex()) return null;
		return modelSelected;
	}
	
	/**
	 * コンテンツを改めて描画します.
	 */
	private void refreshContent() {
		// In button mode the value is drawn over the content button's whole area. In combobox mode
		// the arrow strip at the right is left out. Example: on Windows with a panel 100 wide, the
		// strip starts at x=85 and is 15 wide, so the value area is 85 wide.
		if (mode != MODE_COMBOBOX) {
			prepareContent(new Rectangle(new Point(0, 0), contentButton.getSize()));
		} else {
			final Dimension size = getSize();
			final Rectangle triRect = new Rectangle(new Point(size.width - getTriWidth() - getTriMargin(), 0)
					, new Dimension(getTriWidth() + getTriMargin(), size.height));
			final Rectangle leftRect = new Rectangle(new Point(0, 0), new Dimension(size.width - triRect.width, size.height));
			prepareContent(leftRect);
		}
	}
	
	/**
	 * コンテンツサーフェスを準備します.
	 * 
	 * @param rect コンテンツ領域
	 */
	private synchronized void prepareContent(Rectangle rect) {
		if (rect == null) throw new IllegalArgumentException();
		if (renderer == null) return;
		final Insets insets = getPlatformDependedInsets();
		// Insets are removed and each side is clamped to at least 1 pixel. Example: a 20-pixel
		// height with 3-pixel top and bottom insets leaves 14.
		final int w = Math.max(rect.width - insets.left - insets.right, 1);
		final int h = Math.max(rect.height - insets.top - insets.bottom, 1); 
		rect = new Rectangle(rect.x + insets.left, rect.y + insets.top, w, h);
		// The renderer receives the area inside the insets, but the component is laid out at its
		// own preferred size. drawContent centres the result later.
		final Component comp = renderer.getButtonRendererComponent(this, valueModel.getSelectedItem(), rect);
		if (comp == null) return;

		final Dimension prefSize = comp.getPreferredSize();
		// new BufferedImage rejects non-positive sizes, so a component with no preferred size
		// leaves the previous image in place.
		if (prefSize.width <= 0 || prefSize.height <= 0) return;
		comp.setSize(prefSize);
		comp.invalidate();
		comp.doLayout();
		comp.validate();
		final Dimension compSize = comp.getSize();

		// The image is painted off-screen and replaces the field only once it is complete.
		final BufferedImage surfaceImage = prepareSurfaceBuffer(compSize);
		final Graphics bufg = surfaceImage.getGraphics();
		comp.paint(bufg);
		bufg.dispose();
		
		this.surfaceImage = surfaceImage;
	}
	
	/**
	 * コンテンツを描画します.
	 * 
	 * @param g 描画先
	 * @param rect 中心合わせの領域
	 */
	private synchronized void drawContent(Graphics g, Rectangle rect) {
		if (rect == null) throw new IllegalArgumentException();
		if (surfaceImage == null) return;		
		final Dimension compSize = new Dimension(surfaceImage.getWidth(), surfaceImage.getHeight());
		final Dimension size = rect.getSize();
		// Centres the image in rect using integer division. Example: a 40x14 image in an 85x20
		// rect at the origin is drawn at (22, 3). An image larger than rect gets a negative offset
		// and spills past both edges.
		final int offsx = (size.width - compSize.width) / 2 + rect.x;
		final int offsy = (size.height - compSize.height) / 2 + rect.y;
		g.drawImage(surfaceImage, offsx, offsy, offsx + compSize.width, offsy + compSize.height
				, 0, 0, compSize.width, compSize.height, null);
	}
	
	/**
	 * サーフェスを構築します.
	 * 
	 * @param size サーフェスサイズ
	 * @return サーフェス
	 */
	private BufferedImage prepareSurfaceBuffer(Dimension size) {
		// An image with alpha keeps the pixels the renderer does not paint transparent over the
		// button face.
		return new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
	}
	
	/**
	 * サイズを更新します.
	 */
	private void updateSize() {
		// Only enlarges the size hints to the panel width minus 6 and never shrinks them. Example:
		// a 120-pixel panel makes each container at least 114 wide. A panel narrower than 6 pixels
		// changes nothing.
		final int SCROLL_MARGIN = 6;
		final int minWidth = getSize().width - SCROLL_MARGIN;
		for (int i = 0; i < listContainers.size(); i++) {
			final JPanel listContainer = listContainers.get(i);
			Dimension size = listContainer.getMinimumSize();
			if (size.width < minWidth) {
				listContainer.setMinimumSize(new Dimension(minWidth, size.height));
			}
			size = listContainer.getMaximumSize();
			if (size.width < minWidth) {
				listContainer.setMaximumSize(new Dimension(minWidth, size.height));
			}
			size = listContainer.getPreferredSize();
			if (size.width < minWidth) {
				listContainer.setPreferredSize(new Dimension(minWidth, size.height));
			}
		}		
	}
	
	/**
	 * コンボボックスを用いたボタンユニットの抽象クラスです.
	 * 
	 * このクラスはコンボボックスを用いてボタンを構築します.
	 * サブクラスで各種アクションを変更可能としています.
	 * 
	 */
	private abstract class AbstractComboBoxUnit extends JPanel implements MouseListener, ActionListener {
		/**
		 * シリアルバージョンIDです.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * 左寄せです.
		 */
		protected static final int LEFT = 0;
		
		/**
		 * 右寄せです.
		 */
		protected static final int RIGHT = 1;
		
		/**
		 * 左寄せか右寄せかを指定します.
		 */
		private int alignment;
		
		/**
		 * 通常ボタンオブジェクトです.
		 */
		private JButton button;
		
		/**
		 * コンボボックスオブジェクトです.
		 */
		private JComboBox comboBox;
		
		/**
		 * バッファリング用画像オブジェクトです.
		 */
		private BufferedImage bufImage;
		
		/**
		 * 構築します.
		 * 
		 * @param alignment 寄せ方法
		 */
		public AbstractComboBoxUnit(int alignment) {
			// The alignment decides which end of the oversized combo box LayoutImpl leaves
			// visible.
			this.alignment = alignment;
			button = null;
			comboBox = null;
			bufImage = null;
			init();
		}
		
		@Override
		public final void mouseClicked(MouseEvent e) {
			if (e == null) throw new IllegalArgumentException();
			// Clicks and releases are only consumed, so the action runs once per press.
			e.consume();
		}

		@Override
		public final void mouseEntered(MouseEvent e) {	// 何もしない
		}

		@Override
		public final void mouseExited(MouseEvent e) {	// 何もしない
		}

		@Override
		public final void mousePressed(MouseEvent e) {
			if (e == null) throw new IllegalArgumentException();
			// Runs the subclass action on press and then hides the combo box's own list, in case
			// it opened anyway.
			e.consume();
			actionPerformed();
			if (comboBox != null) comboBox.hidePopup();
		}
		
		@Override
		public final void mouseReleased(MouseEvent e) {
			if (e == null) throw new IllegalArgumentException();
			e.consume();
		}

		@Override
		public final void actionPerformed(ActionEvent e) {
			if (e == null) throw new IllegalArgumentException();
			// Reached from the fallback JButton's action events.
			actionPerformed();
		}

		/**
		 * アクションが実行されたときの処理です.
		 */
		protected abstract void actionPerformed();

		/**
		 * 現在の状態を上書きします.
		 * 
		 * @param g 描画先のイメージグラフィック
		 * @param rect 矩形領域
		 * @param insets 隙間
		 * @param bufImage バッファリングされたイメージ
		 */
		protected abstract void paintOver(Graphics g, Rectangle rect, Insets insets, BufferedImage bufImage);
		
		/**
		 * 画像バッファリングが必要か判定します.
		 * 
		 * @return 画像バッファリングが必要なときはtrue, そうでないときはfalse
		 */
		protected abstract boolean isBuffering();
		
		/**
		 * ボタンにフォーカスを当てるときはtrue, そうでないときはfalseを返します.
		 * 
		 * @return ボタンにフォーカスを当てるときはtrue, そうでないときはfalse
		 */
		protected abstract boolean isFocusedButton();

		/**
		 * 好ましい幅を取得します.
		 * 
		 * @return 好ましい幅
		 */
		protected abstract int getPreferredWidth();

		/**
		 * 最小幅を取得します.
		 * 
		 * @return 最小幅
		 */
		protected abstract int getMinimumWidth();
		
		/**
		 * ボタンモードか判定します.
		 * 
		 * @return ボタンモードならばtrue, そうでないならばfalse
		 */
		protected boolean isButtonMode() {
			// button is set only on the fallback path, taken when the combo box has no inner
			// JButton.
			if (button == null) return false;
			return true;
		}
		
		/**
		 * 構築処理を行います.
		 */
		private void init() {
			final CustomComboBox comboBox = new CustomComboBox();
			// getButton returns the first JButton child that the look and feel placed in the combo
			// box, or null if there is none.
			final JButton comboBoxBtn = comboBox.getButton();
			if (comboBoxBtn != null) {
				setLayout(new LayoutImpl());
				// 選択値変更処理を止める
				final MouseListener[] oldListeners = comboBoxBtn.getMouseListeners();
				this.comboBox = comboBox;
				// The loop starts at 1, so the first listener returned is kept and all later ones
				// are removed before this unit adds its own listener.
				for (int i = 1; i < oldListeners.length; i++) {
					comboBoxBtn.removeMouseListener(oldListeners[i]);
				}
				// 自前の処理を追加
				comboBoxBtn.addMouseListener(this);
				// Added without constraints; LayoutImpl sizes and places it.
				add(comboBox);
				return;
			}
			// ボタンに差し替え
			setLayout(new BorderLayout());
			// Fallback path: a plain button whose action events reach actionPerformed through this
			// unit.
			button = new CustomButton();
			button.setFocusPainted(false);
			button.addActionListener(this);
			add(button, BorderLayout.CENTER);			
		}
		
		/**
		 * バッファイメージを準備します.
		 * 
		 * @return バッファイメージ
		 */
		private synchronized BufferedImage prepareBuffer() {
			final Dimension size = getSize();
			// The image is reused while the unit's size stays the same. On a resize the old one is
			// flushed and replaced.
			if (bufImage == null) {				
				bufImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
			} else if (bufImage.getWidth() != size.width ||
					bufImage.getHeight() != size.height) {
				bufImage.flush();
				bufImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
			}
			return bufImage;
		}
		
		/**
		 * 部品化したボタンで自動的にペイント位置を合わせたコントローラです.
		 * 
		 *
		 */
		private class CustomButton extends JButton {
			private static final long serialVersionUID = 1L;
			
			public CustomButton() {
				super(" ");
			}
			
			@Override
			public void paint(Graphics g) {
				final Rectangle rect = new Rectangle(new Point(0, 0), getSize());
				// A one-pixel top and bottom inset is passed so the divider lines in paintOver
				// stop short of the border.
				final Insets insets = new Insets(1, 0, 1, 0);
				// When buffering, the button face is painted into the off-screen image and
				// paintOver copies it back reshaped. Otherwise the face is painted directly and
				// paintOver draws over it.
				if (isBuffering()) {
					final BufferedImage bufImage = prepareBuffer();
					final Graphics bufg = bufImage.getGraphics();
					super.paint(bufg);
					bufg.dispose();
					paintOver(g, rect, insets, bufImage);
				} else {
					super.paint(g);
					paintOver(g, rect, insets, null);
				}
			}
			
			@Override
			public boolean hasFocus() {
				// Both subclasses answer false, so the focus state is never reported for painting.
				return isFocusedButton();
			}
		}
		
		/**
		 * ボタンだけを抜き出したコンボボックスです.
		 * 
		 *
		 */
		private class CustomComboBox extends JComboBox {
			private static final long serialVersionUID = 1L;
			
			public CustomComboBox() {
				// The renderer ignores the item, so the combo box's display area is drawn entirely
				// by paintOver.
				setRenderer(new RendererImpl());
			}
			
			/**
			 * コンボボックス内のボタンを取得します.
			 * 
			 * @return ボタン, 見つからないときはnull
			 */
			public JButton getButton() {
				for (int i = 0; i < getComponentCount(); i++) {
					final Component c = getComponent(i);
					if (c instanceof JButton) {
						return (JButton) c;
					}
				}
				return null;
			}
			
			@Override
			public boolean hasFocus() {
				return isFocusedButton();
			}
			
			/**
			 * コンボボックスレンダラを表します.
			 * 
			 *
			 */
			private class RendererImpl extends JLabel implements ListCellRenderer {
				private static final long serialVersionUID = 1L;
				
				public RendererImpl() {
				}
				
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					// Returns itself for every value, index and selection state.
					return this;
				}
				
				@Override
				public void paint(Graphics g) {
					super.paint(g);
					// Zero insets: paintOver works across the label's whole area.
					final Insets insets = new Insets(0, 0, 0, 0);
					final Rectangle rect = new Rectangle(new Point(0, 0), getSize());
					paintOver(g, rect, insets, null);
				}
			}
		}
		
		/**
		 * レイアウトクラスを表します.
		 * 
		 * サイズ変更時にコンボボックスを調整します.
		 * 使用可能なボタン領域をすべて利用しようとします.
		 */
		private class LayoutImpl implements LayoutManager {
			
			public LayoutImpl() {	// 何もしない
			}
			
			@Override
			public void addLayoutComponent(String name, Component comp) {	// 何もしない
			}
			
			@Override
			public void layoutContainer(Container parent) {
				// The combo box takes the size of the whole outer SelectedValueButton, not of this
				// unit. With RIGHT alignment it is shifted left so its right edge meets the unit's
				// right edge; for example, a 120-wide outer panel and a 16-wide unit put it at
				// x=-104, leaving only its arrow end visible.
				final Dimension d = SelectedValueButton.this.getSize();
				comboBox.setSize(d);
				if (alignment == LEFT) {
					comboBox.setLocation(new Point(0, 0));
				} else {
					comboBox.setLocation(new Point(parent.getSize().width - d.width, 0));
				}
			}
			
			@Override
			public Dimension minimumLayoutSize(Container parent) {
				// The width comes from the subclass and the height from the combo box.
				final Dimension contentSize = comboBox.getMinimumSize();
				return new Dimension(getMinimumWidth(), contentSize.height);
			}
			
			@Override
			public Dimension preferredLayoutSize(Container parent) {
				final Dimension contentSize = comboBox.getPreferredSize();
				return new Dimension(getPreferredWidth(), contentSize.height);
			}
			
			@Override
			public void removeLayoutComponent(Component comp) {	// 何もしない
			}
		}
	}
	
	/**
	 * コンテントボタンです.
	 * 
	 * このボタンは直接値を選択するコントローラです.
	 * 
	 *
	 */
	private class JContentButton extends AbstractComboBoxUnit {
		/**
		 * シリアルバージョンIDです.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * コンテントボタンを構築します.
		 */
		public JContentButton() {
			super(AbstractComboBoxUnit.LEFT);
		}

		/**
		 * 直接送信します.
		 */
		@Override
		protected void actionPerformed() {
			// A press on the value area submits the current selection without opening the popup.
			dispatchSubmit();
		}

		/**
		 * このクラスでは画像バッファが必要です.
		 * 
		 * @return 画像バッファリングが必要なときはtrue, そうでないときはfalse
		 */
		@Override
		protected boolean isBuffering() {
			// The fallback button face is always buffered, so paintOver can reshape it.
			return true;
		}

		/**
		 * このクラスではフォーカスを表示しません.
		 * 
		 * @return ボタンにフォーカスを当てるときはtrue, そうでないときはfalse
		 */
		@Override
		protected boolean isFocusedButton() {
			return false;
		}

		/**
		 * 最小幅を取得します.
		 * 
		 * @return 最小幅
		 */
		@Override
		protected int getMinimumWidth() {
			return CONTENT_MINIMUM_WIDTH;
		}

		/**
		 * 好ましい幅を取得します.
		 * 
		 * @return 好ましい幅
		 */
		@Override
		protected int getPreferredWidth() {
			return CONTENT_PREFERRED_WIDTH;
		}

		/**
		 * 描画上書きを行います.
		 * 
		 * @param g 描画先のイメージグラフィック
		 * @param rect 矩形領域
		 * @param insets 隙間
		 * @param bufImage バッファリングされたイメージ
		 */
		@Override
		protected void paintOver(Graphics g, Rectangle rect, Insets insets, BufferedImage bufImage) {
			if (g == null || rect == null || insets == null) throw new IllegalArgumentException();
			final Dimension size = rect.getSize();
			
			// 領域にあう形でコピー
			if (bufImage != null) {
				// Copies the left half as painted, then stretches the single column just left of
				// the centre across the right half, which covers the right-hand edge. Example:
				// width 100 copies columns 0 to 49 and stretches column 49 over 50 to 99.
				g.drawImage(bufImage, 0, 0, size.width / 2, size.height
						, 0, 0, size.width / 2, size.height, null);
				g.drawImage(bufImage, size.width / 2, 0, size.width, size.height
						, size.width / 2 - 1, 0, size.width / 2, size.height, null);
			}

			// デバイスごとの微調整
			if (WidgetMaker.isWindows()) {
				// On Windows, draws a light gray line at the right edge, inset vertically by the
				// given insets.
				g.setColor(Color.lightGray);
				g.drawLine(size.width - 1, insets.top, size.width - 1, size.height - insets.top - insets.bottom);
			}
			// Centres the selected value image in the whole unit.
			drawContent(g, rect);
		}
	}
	
	/**
	 * セレクションボタンです.
	 * 
	 * このクラスは選択リストボタンです.
	 * ボタンを押したときに選択リストがポップアップ表示されます.
	 * 
	 *
	 */
	private class JSelectionButton extends AbstractComboBoxUnit {
		/**
		 * シリアルバージョンIDです.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * 現在のポップアップメニューです.
		 */
		private JPopupMenu popupMenu;
		
		/**
		 * セレクションボタンを構築します.
		 */
		public JSelectionButton() {
			super(AbstractComboBoxUnit.RIGHT);
			popupMenu = null;
		}

		/**
		 * ポップアップメニュー構築します.
		 * 
		 * @return 構築したポップアップメニュー
		 */
		public synchronized JPopupMenu getPopupMenu() {
			// Built once and cached until closePopupMenu drops it. The next press rebuilds it from
			// the model's current lists.
			if (popupMenu != null) return popupMenu;
			popupMenu = new JPopupMenu();
			initPopupMenu(popupMenu);
			return popupMenu;
		}
		
		/**
		 * ポップアップメニューを閉じます.
		 */
		public synchronized void closePopupMenu() {
			if (popupMenu == null) return;
			// Hidden and forgotten, so the next getPopupMenu builds a fresh popup.
			popupMenu.setVisible(false);
			popupMenu = null;
		}

		/**
		 * ポップアップ表示します.
		 */
		@Override
		protected void actionPerformed() {
			final JPopupMenu popupMenu = getPopupMenu();
			// Each press opens the popup, after showPopupMenu has matched the lists' selections to
			// the model.
			showPopupMenu(popupMenu);
		}
		
		/**
		 * ボタンモードではバッファリングし, コンボボックスモードではそうしません.
		 * 
		 * @return ボタンモードならばtrue, コンボボックスモードならばfalse
		 */
		@Override
		protected boolean isBuffering() {
			if (mode == MODE_BUTTON) return true;
			return false;
		}
		
		/**
		 * 最小幅を取得します.
		 * 
		 * @return 最小幅
		 */
		@Override
		protected int getMinimumWidth() {
			// Example on Windows: button mode gives 7 minimum and preferred. Combobox mode gives 7
			// + 8 = 15 minimum and 7 + 24 = 31 preferred, leaving room for the value.
			if (mode == MODE_BUTTON) return getTriWidth();
			return getTriWidth() + CONTENT_MINIMUM_WIDTH;
		}
		
		/**
		 * 好ましい幅を取得します.
		 * 
		 * @return 好ましい幅
		 */
		@Override
		protected int getPreferredWidth() {
			if (mode == MODE_BUTTON) return getTriWidth();
			return getTriWidth() + CONTENT_PREFERRED_WIDTH;
		}
		
		/**
		 * このクラスではフォーカスを含むことは考慮されていません.
		 * 
		 * @return false
		 */
		@Override
		protected boolean isFocusedButton() {
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void paintOver(Graphics g, Rectangle targetRect, Insets insets, BufferedImage bufImage) {
			if (g == null || targetRect == null || insets == null) throw new IllegalArgumentException();
			Rectangle triRect = null;
			
			// Mirror of the content button: the right half is copied and the column just left of
			// the centre is stretched over the left half. The whole unit becomes the arrow area.
			// Example: width 16 copies columns 8 to 15 and stretches column 7 over 0 to 7.
			if (bufImage != null) {
				// 領域にあう形でコピー
				final Dimension size = targetRect.getSize();
				g.drawImage(bufImage, size.width / 2, 0, size.width, size.height
						, size.width / 2, 0, size.width, size.height, null);
				g.drawImage(bufImage, 0, 0, size.width / 2, size.height
						, size.width / 2 - 1, 0, size.width / 2, size.height, null);
				triRect = new Rectangle(new Point(0, 0), size);
			} else {
				// バッファリングされないとき
				final Dimension size = targetRect.getSize();
				// Unbuffered case: the arrow strip takes the right edge and the selected value is
				// centred in the remaining left part.
				triRect = new Rectangle(new Point(size.width - getTriWidth() - getTriMargin(), 0)
						, new Dimension(getTriWidth() + getTriMargin(), size.height));
				final Rectangle leftRect = new Rectangle(new Point(0, 0), new Dimension(size.width - triRect.width, size.height));
				drawContent(g, leftRect);
			}
			
			// In button mode, a white divider is drawn at x=0 against the content button.
			if (mode == MODE_BUTTON) {
				final Dimension size = targetRect.getSize();
				g.setColor(Color.white);
				// 仕切り(左側のみ)
				g.drawLine(0, insets.top, 0, size.height - insets.top - insets.bottom);
			}

			// ボタンモードのときのみ描画
			if (isButtonMode()) {
				// 矢印
				final Rectangle rect = new Rectangle(triRect.width / 2 - getTriWidth() / 2 - 1 + triRect.x
						, triRect.height / 2 - 2 + triRect.y, getTriWidth(), TRI_HEIGHT);
				g.setColor(Color.lightGray);
				// A light gray triangle one pixel larger on each side goes first, so the black
				// triangle on top shows a gray outline.
				Polygon poly = new Polygon();
				poly.addPoint(rect.x - 1, rect.y);
				poly.addPoint(rect.x + rect.width + 1, rect.y);
				poly.addPoint(rect.x + rect.width / 2, rect.y + rect.height + 1);
				g.fillPolygon(poly);
				g.setColor(Color.black);
				poly = new Polygon();
				poly.addPoint(rect.x, rect.y);
				poly.addPoint(rect.x + rect.width, rect.y);
				poly.addPoint(rect.x + rect.width / 2, rect.y + rect.height);
				g.fillPolygon(poly);
			}
		}
	}
	
	/**
	 * {@link JList}上のクリックで値を選択するマウスリスナ実装です.
	 * 
	 *
	 */
	private class ListSelectionListenerImpl extends MouseAdapter {
		/**
		 * リストインデックスです.
		 */
		private int listIndex;
		
		/**
		 * 参照先のリストです.
		 */
		private JList list;
		
		/**
		 * 構築します.
		 * 
		 * @param listIndex リストインデックス
		 * @param list リスト
		 */
		public ListSelectionListenerImpl(int listIndex, JList list) {
			if (list == null) throw new IllegalArgumentException();
			this.listIndex = listIndex;
			this.list = list;
		}

		@Override
		public void mouseClicked(MouseEvent event) {
			// JList.locationToIndex returns the nearest cell, or -1 only for an empty list, so a
			// click below the last item selects that item.
			final int index = list.locationToIndex(event.getPoint());
			if (index < 0) return;
			final Object selectedObj = list.getModel().getElementAt(index);
			if (selectedObj == null) return;
			// Updates the model, closes the popup and fires Submit, as a single step.
			selectItem(listIndex, selectedObj);
		}
	}
}

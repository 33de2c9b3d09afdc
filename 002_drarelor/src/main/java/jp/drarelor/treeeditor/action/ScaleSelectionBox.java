/*
 * Shows a labelled combo box of display scales from 100% to 500% in 10% steps and keeps it tied to
 * the context's scale. Choosing an item stores the scale in the context, saves the config, and
 * repaints the editor panel. Config updates move the selection to match the context. The comboBox
 * field must be assigned before refreshSelection runs, and createComboBox does this.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorContextListener;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;

/**
 * 表示倍率選択ボックスです。
 */
public class ScaleSelectionBox extends JPanel implements TreeEditorContextListener {

	private static final long serialVersionUID = 1L;

	private TreeEditorContext context;
	private TreeEditorFrame frame;

	private JComboBox comboBox;

	/**
	 * デフォルトのレイアウトを生成します。
	 */
	private static FlowLayout getDefaultLayout() {
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setVgap(2);
		layout.setAlignOnBaseline(true);
		return layout;
	}

	/**
	 * ScaleSelectionBoxのインスタンスを生成します。
	 */
	@Inject
	public ScaleSelectionBox(TreeEditorContext context, TreeEditorFrame frame) {

		super(getDefaultLayout());

		this.context = context;
		this.frame = frame;
		this.comboBox = null;

		this.context.addTreeEditorContextListener(this);

		init();
	}

	/**
	 * 最大サイズを返します。
	 */
	@Override
	public Dimension getMaximumSize() {
		// Caps the maximum size at the preferred size so that layouts do not stretch the panel.
		return super.getPreferredSize();
	}

	/**
	 * コンポーネントを初期化します。
	 */
	private void init() {

		add(new JLabel("表示倍率"));
		add(createComboBox());
	}

	/**
	 * コンボボックスを作成します。
	 */
	private JComboBox createComboBox() {

		JComboBox comboBox = new JComboBox();
		int minScale = 100;
		int maxScale = 500;
		// Produces 41 items: 100, 110, and so on up to 500.
		for (int i = minScale; i <= maxScale; i += 10) {
			comboBox.addItem(new ItemObject(i));
		}
		this.comboBox = comboBox;
		// The selection is synced before the listener is added, so setting the initial selection
		// does not save the config.
		refreshSelection();

		comboBox.addItemListener(new ItemListenerImpl());
		return comboBox;
	}

	@Override
	public void configUpdated(TreeEditorContext context) {
		refreshSelection();
	}

	@Override
	public void dirtyChanged(TreeEditorContext context) {
		// Do nothing
	}

	private void refreshSelection() {

		ItemObject selectedItem = (ItemObject)comboBox.getSelectedItem();
		if (selectedItem != null) {
			// Compares at whole-percent precision. For example, an item of 1.5 and a context scale
			// of 1.5 both give 150, so nothing changes.
			if ((int)(selectedItem.getScale() * 100) == (int)(context.getScale() * 100)) {
				return;
			}
		}

		for (int i = 0; i< comboBox.getItemCount(); i++) {

			ItemObject item = (ItemObject)comboBox.getItemAt(i);
			// A context scale that is not on the 10% grid, such as 1.25, matches no item and
			// leaves the selection as it was.
			if (Math.abs(item.getScale() - context.getScale()) < 0.0001) {
				comboBox.setSelectedItem(item);
			}
		}
	}


	/**
	 * 選択状態を処理するリスナー実装クラスです。
	 */
	private class ItemListenerImpl implements ItemListener {

		public ItemListenerImpl() {
			// Do nothing
		}

		@Override
		public void itemStateChanged(ItemEvent event) {

			// A selection change fires both a deselect and a select event. Both read the current
			// selection, so the same scale is applied and saved each time.
			final ItemObject selectedItem = (ItemObject)comboBox.getSelectedItem();
			if (selectedItem == null) {
				return;
			}

			final double scale = selectedItem.getScale();
			context.setScale(scale);
			context.saveConfig();

			TreeEditorPanel editPanel = frame.getTreeEditorPanel();
			editPanel.repaintAll();
		}
	}

	private class ItemObject {

		private int size;

		public ItemObject(int size) {
			this.size = size;
		}

		public double getScale() {
			// Converts a percentage to a factor, so 150 becomes 1.5.
			return size / 100.0;
		}

		@Override
		public String toString() {
			return String.valueOf(size) + "%";
		}
	}
}

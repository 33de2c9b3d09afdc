/*
 * Presents a modal dialog that edits a working copy of the current document's DocumentStyle
 * against live previews, and hands the copy back only when OK is pressed. The constructor builds
 * the layout. During that build, createContextWrapper copies the parent panel's style once into
 * editingConfig and sets its metadata definitions aside. From then on, every preview panel,
 * checkbox, spinner, font chooser and color box reads or writes that one shared copy.
 * Double-clicking a preview node opens a nested per-level editor, whose Cancel rolls back node
 * styles from a snapshot. showDialog blocks until the dialog is hidden, then restores the parked
 * metadata definitions and writes in the current handle colors before returning the copy, or
 * returns null when OK was not pressed.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.tarp.desktop.ui.SVButtonModel;
import jp.drarelor.tarp.desktop.ui.SVButtonModelListener;
import jp.drarelor.treeeditor.ContentComponentFactory;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultContentComponentFactory;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.LevelMarker;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TransferableTypeSelector;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeStyle;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.theme.HandleRenderer;
import jp.drarelor.treeeditor.theme.HandleRendererRegistry;

import say.swing.JFontChooser;

/**
 * Modal because the super call passes true, so showDialog's setVisible call blocks the caller
 * until OK, Cancel or the title-bar close hides the dialog.
 */
public class StyleSettingDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Depth of the main preview chain: createPreviewTree builds this many nested nodes at depths 0
	 * to 9, so node styles are read at indexes up to 9 and the style list must hold at least that
	 * many entries.
	 */
	private static final int MAX_LEVEL = 10;
	
	/**
	 * Working copy of the parent's style, null until the first createContextWrapper call;
	 * listeners mutate it in place and showDialog returns it.
	 */
	private DocumentStyle editingConfig;
	/**
	 * The copy's metadata definitions, held here while the copy carries an empty array during
	 * editing; showDialog puts them back on OK.
	 */
	private MetadataDef[] metadataDefs;
	/**
	 * Fresh TreeEditorConfig that CustomizedTreeEditorContext.getConfig hands to the preview
	 * panels in place of the real context's config.
	 */
	private TreeEditorConfig dummyConfig;
	/**
	 * The large ten-level preview that most listeners repaint; each HandleColorManager keeps its
	 * own separate small preview.
	 */
	private TreeEditorPanel previewPanel;

	private JCheckBox changeOddColorCheckBox;
	private JCheckBox levelLineVisibleCheckBox;
	private JCheckBox checkBoxVisibleCheckBox;
	private JComboBox handleStyleComboBox;

	/**
	 * Both stay null until createHandleColorEditor runs, which happens after the handle style
	 * combo is built; see the listener ordering in createHandleStyleComboBox.
	 */
	private HandleColorManager topicHandleColor;
	private HandleColorManager textHandleColor;

	/**
	 * Set only by the OK button; it remains false after Cancel or a title-bar close, which makes
	 * showDialog return null.
	 */
	private boolean completed;

	/**
	 * editingConfig must be null when init starts so that createContextWrapper makes the one-time
	 * copy; the window size is fixed at 950 by 660 rather than packed.
	 */
	public StyleSettingDialog(TreeEditorFrame frame, TreeEditorContext context) throws InterruptedException {
		super(frame, "スタイルの設定", true);

		this.completed = false;
		this.dummyConfig = new TreeEditorConfig();
		this.editingConfig = null;
		this.metadataDefs = null;
		
		this.changeOddColorCheckBox = null;
		this.levelLineVisibleCheckBox = null;
		this.checkBoxVisibleCheckBox = null;
		this.handleStyleComboBox = null;

		this.topicHandleColor = null;
		this.textHandleColor = null;

		init(frame.getTreeEditorPanel(), context);
		
		setSize(950, 660);
		setLocationRelativeTo(frame);
	}

	/**
	 * setVisible(true) returns only once a button listener hides the modal dialog. On OK the
	 * parked metadata definitions go back onto the copy, and the handle colors are read fresh from
	 * both managers' combo boxes, so the result reflects the final selections.
	 */
	public DocumentStyle showDialog() {
		setVisible(true);
		if (!(this.completed))
			return null;

		this.editingConfig.setMetadataDefs(this.metadataDefs);
		this.editingConfig.setTopicHandleColor(this.topicHandleColor.getColor());
		this.editingConfig.setTextHandleColor(this.textHandleColor.getColor());
		
		return this.editingConfig;
	}

	/**
	 * Rows from top: message (0), scrolling preview (1, the only row with vertical weight, so it
	 * takes extra height), three checkboxes (2 to 4), handle style (5), two handle color rows (6
	 * and 7), and buttons (8). Full-width rows span 12 columns because each color row fills
	 * columns 0 to 11. The preview must be built first, since it triggers the style copy that the
	 * checkbox and combo builders read.
	 */
	private void init(TreeEditorPanel parent, TreeEditorContext context) throws InterruptedException {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		contentPane.setLayout(layout);

		GridBagConstraints c = new GridBagConstraints();
		c.gridheight = 1;
		c.gridwidth = 12;
		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(8, 8, 8, 8);
		c.gridx = 0;
		c.gridy = 0;

		JComponent message = new JLabel("各レベルのスタイルを変更してください。");
		contentPane.add(message, c);
		layout.setConstraints(message, c);

		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 1;

		JComponent editorPanel = createTreeEditorPanel(parent, context);
		contentPane.add(editorPanel, c);
		layout.setConstraints(editorPanel, c);

		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 0;
		c.gridy = 2;
		
		JCheckBox checkBox = createOddColorCheckBox();
		contentPane.add(checkBox, c);
		layout.setConstraints(checkBox, c);

		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 0;
		c.gridy = 3;
		
		checkBox = createCheckBoxVisibleCheckBox();
		contentPane.add(checkBox, c);
		layout.setConstraints(checkBox, c);

		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 0;
		c.gridy = 4;
		
		checkBox = createLevelLineVisibleCheckBox();
		contentPane.add(checkBox, c);
		layout.setConstraints(checkBox, c);

		// The label and combo split the 12 columns as 1 plus 11; the combo is anchored west at its
		// natural width.
		c.weightx = 0.0d;
		c.weighty = 0.0d;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 0;
		c.gridy = 5;
		
		JLabel label = new JLabel("ハンドルスタイル");
		contentPane.add(label, c);
		layout.setConstraints(label, c);

		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.gridwidth = 11;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 8, 2, 8);
		c.gridx = 1;
		c.gridy = 5;
		
		JComboBox comboBox = createHandleStyleComboBox();
		contentPane.add(comboBox, c);
		layout.setConstraints(comboBox, c);
		
		// The color editor overwrites gridwidth, gridx, fill and insets in the shared constraints
		// and returns the next free row (8 when starting at 6), so the button row below sets those
		// fields again.
		int nextY = createHandleColorEditor(parent, context, contentPane, layout, c, 6);

		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.gridx = 0;
		c.gridy = nextY;

		JComponent buttonPanel = createButtonPanel();
		contentPane.add(buttonPanel, c);
		layout.setConstraints(buttonPanel, c);
	}

	/**
	 * createContextWrapper is called before editingConfig is read for the model, so the model
	 * receives the copy rather than null. The preview is read-only, builds node components through
	 * this dialog's factory, and shares the parent's data store and model context.
	 */
	private JComponent createTreeEditorPanel(TreeEditorPanel parent, TreeEditorContext context) throws InterruptedException {
		TreeNode previewTree = createPreviewTree();
		LevelMarker levelMarker = new LevelMarker();

		TreeEditorPanel editorPanel = new TreeEditorPanel(createContextWrapper(parent, context), levelMarker);
		editorPanel.setEditable(false);
		editorPanel.setContentComponentFactory(new ContentComponentFactoryImpl(context, parent));
		editorPanel.setModel(new TreeEditorModel(previewTree, this.editingConfig, parent.getModel().getDataStore()),
				parent.getModelContext());

		this.previewPanel = editorPanel;

		// The scroll pane goes into the layout, while previewPanel keeps the inner panel for
		// repaints.
		return new JScrollPane(editorPanel);
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(createOKButton());
		buttonPanel.add(createCancelButton());
		return buttonPanel;
	}
	
	/**
	 * As in the two checkbox builders below, the initial state is set before the listener is
	 * added, so building the box writes nothing back to the copy.
	 */
	private JCheckBox createOddColorCheckBox() {
		this.changeOddColorCheckBox = new JCheckBox("1行ごとに背景色を切り替え");
		this.changeOddColorCheckBox.setSelected(this.editingConfig.isChangeOddColor());
		this.changeOddColorCheckBox.addChangeListener(new ChangeOddColorCheckBoxListener());
		return this.changeOddColorCheckBox;
	}

	private JCheckBox createLevelLineVisibleCheckBox() {
		this.levelLineVisibleCheckBox = new JCheckBox("レベルごとに直線を描画");
		this.levelLineVisibleCheckBox.setSelected(this.editingConfig.isLevelLineVisible());
		this.levelLineVisibleCheckBox.addChangeListener(new LevelLineVisibleCheckBoxListener());
		return this.levelLineVisibleCheckBox;
	}

	private JCheckBox createCheckBoxVisibleCheckBox() {
		this.checkBoxVisibleCheckBox = new JCheckBox("チェックボックスを表示する");
		this.checkBoxVisibleCheckBox.setSelected(this.editingConfig.isCheckBoxVisible());
		this.checkBoxVisibleCheckBox.addChangeListener(new CheckBoxVisibleCheckBoxListener());
		return this.checkBoxVisibleCheckBox;
	}

	/**
	 * Lists one item per registered handle renderer.
	 */
	private JComboBox createHandleStyleComboBox() {
		HandleStyleComboBoxModel model = new HandleStyleComboBoxModel();
		this.handleStyleComboBox = new JComboBox(model);

		// 起動時は選択。
		String curName = this.editingConfig.getHandleStyleClassname();
		if (curName != null) {
			// Matches by the renderer's class name, the same string the listener stores. The loop
			// does not stop at a match, so with duplicate class names the last one wins. With no
			// match, the model's default selection stays and nothing is written to the copy.
			for (int i = 0; i < model.getSize(); i++) {
				HandleRendererItem item = (HandleRendererItem)model.getElementAt(i);
				if (item.renderer.getClass().getName().equals(curName)) {
					this.handleStyleComboBox.setSelectedItem(item);
				}
			}
		}

		// The listener is added only after the startup selection, so setSelectedItem above does
		// not reach HandleStyleComboBoxListener, which would call refresh on color managers that
		// are still null.
		this.handleStyleComboBox.addItemListener(new HandleStyleComboBoxListener());

		return this.handleStyleComboBox;
	}
	
	/**
	 * Builds the topic row and then the text row, one grid row each starting at beginY, and
	 * returns the row after them. Both managers must exist before any color selection changes,
	 * because each manager's refresh reads both.
	 */
	private int createHandleColorEditor(TreeEditorPanel parent, TreeEditorContext context, Container container,
			GridBagLayout layout, GridBagConstraints c, int beginY) throws InterruptedException {
		if ((parent == null) || (context == null) || (container == null) || (layout == null) || (c == null)) {
			throw new IllegalArgumentException();
		}

		this.topicHandleColor = new HandleColorManager();
		c.insets = new Insets(2, 8, 2, 8);
		c.gridy = beginY;
		this.topicHandleColor.createPanel("トピック", this.editingConfig.getTopicHandleColor(), parent, context,
				container, layout, c);
		beginY++;

		this.textHandleColor = new HandleColorManager();
		c.insets = new Insets(2, 8, 2, 8);
		c.gridy = beginY;
		this.textHandleColor.createPanel("本文", this.editingConfig.getTextHandleColor(), parent, context,
				container, layout, c);
		beginY++;

		return beginY;
	}

	private JButton createOKButton() {		
		JButton button = new JButton("OK");
		button.addActionListener(new ButtonAction(true));
		return button;
	}

	private JButton createCancelButton() {
		JButton button = new JButton("キャンセル");
		button.addActionListener(new ButtonAction(false));
		return button;
	}

	/**
	 * Builds a single chain rather than a branching tree: each new node becomes the only child of
	 * the previous one, so node i sits at depth i. Captions count from 1, so the root at depth 0
	 * reads as level 1, and the last node at depth 9 is captioned as covering level 10 and above.
	 */
	private TreeNode createPreviewTree() {
		TreeNode lastNode = null;
		TreeNode rootNode = null;
		for (int i = 0; i < MAX_LEVEL; i++) {
			TreeNode node = new TreeNode();
			// Each caption ends with a second line inviting a double-click, which NodeEditor
			// handles.
			String desc = "\n(ダブルクリックでスタイルを編集)";
			if (i == (MAX_LEVEL - 1))
				node.setText("レベル" + String.valueOf(i + 1) + "以上のノード" + desc);
			else
				node.setText("レベル" + String.valueOf(i + 1) + "ノード" + desc);

			if (lastNode != null)
				lastNode.add(node);
			else
				rootNode = node;

			lastNode = node;
		}

		return rootNode;
	}

	/**
	 * Called once for the main preview and once per color manager. Only the first call copies the
	 * parent's style, so every preview model shares one editingConfig. The copy's metadata
	 * definitions move into metadataDefs and are replaced by an empty array while the dialog is
	 * open. Each call still returns a new wrapper around the given context.
	 */
	private TreeEditorContext createContextWrapper(TreeEditorPanel panel, TreeEditorContext context) {
		DocumentStyle source = panel.getModel().getStyle();
		if (this.editingConfig == null) {
			this.editingConfig = source.copy();

			this.metadataDefs = this.editingConfig.getMetadataDefs();
			this.editingConfig.setMetadataDefs(new MetadataDef[0]);
		}

		return new CustomizedTreeEditorContext(context);
	}

	/**
	 * Indent uses the style one index below the node's depth: a depth-3 node edits
	 * getNodeStyles().get(2). The root at depth 0 has no entry to edit, so its spinner stays
	 * disabled at the model's default of 0. The value is set before the listener is attached, so
	 * opening the editor writes nothing.
	 */
	private JSpinner createIndentField(TreeNodePanel nodePanel) {
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setMinimum(0);
		model.setMaximum(1000);
		JSpinner spinner = new JSpinner(model);

		int level = getLevel(nodePanel.getNode());
		if (level > 0) {
			model.setValue(this.editingConfig.getNodeStyles().get(level - 1).getIndentSize());
			spinner.setEnabled(true);
		} else {
			spinner.setEnabled(false);
		}

		spinner.addChangeListener(new ChangeIndentSpinnerAction(nodePanel, model));

		return spinner;
	}
	
	/**
	 * Margin is stored as a fraction and shown as a whole percentage, using the style at the
	 * node's own depth: 1.25 shows as 125, and the cast truncates, so 0.337 shows as 33. The 0 to
	 * 1000 range corresponds to 0.0 to 10.0 once divided back.
	 */
	private JSpinner createLineMarginField(TreeNodePanel nodePanel) {
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setMinimum(0);
		model.setMaximum(1000);
		JSpinner spinner = new JSpinner(model);

		int level = getLevel(nodePanel.getNode());
		model.setValue((int)(this.editingConfig.getNodeStyles().get(level).getLineMargin() * 100.0d));
		spinner.setEnabled(true);

		spinner.addChangeListener(new ChangeLineMarginSpinnerAction(nodePanel, model));

		return spinner;
	}
	
	/**
	 * Same percent conversion as the margin field, applied to the line spacing at the node's own
	 * depth: 0.5 shows as 50 and writes back as 0.5.
	 */
	private JSpinner createLineSpacerField(TreeNodePanel nodePanel) {
		SpinnerNumberModel model = new SpinnerNumberModel();
		model.setMinimum(0);
		model.setMaximum(1000);
		JSpinner spinner = new JSpinner(model);

		int level = getLevel(nodePanel.getNode());
		model.setValue((int)(this.editingConfig.getNodeStyles().get(level).getLineSpacer() * 100.0d));
		spinner.setEnabled(true);

		spinner.addChangeListener(new ChangeLineSpacerSpinnerAction(nodePanel, model));

		return spinner;
	}
	
	private JButton createFontButton(TreeNodePanel nodePanel) {
		JButton button = new JButton("フォント...");
		button.addActionListener(new ChangeFontAction(nodePanel));
		return button;
	}

	/**
	 * Counts parent hops up to the root, so the root returns 0 and the deepest preview node
	 * returns 9. The result is used directly as a node style index everywhere except the indent
	 * editor, which subtracts one.
	 */
	private int getLevel(TreeNode node) {
		TreeNode target = node;
		int count = 0;
		while (target.getParent() != null) {
			target = target.getParent();
			count++;
		}

		return count;
	}

	/**
	 * Registers itself on the given component at construction, so creating it is enough; the
	 * factory does so for every content component it builds.
	 */
	private class NodeEditor extends MouseAdapter {

		private TreeNodePanel nodePanel;

		public NodeEditor(TreeNodePanel nodePanel, JComponent component) {
			if ((nodePanel == null) || (component == null)) {
				throw new IllegalArgumentException();
			}

			this.nodePanel = nodePanel;
			component.addMouseListener(this);
		}

		@Override
		public void mouseClicked(MouseEvent event) {
			if (event == null) {
				throw new IllegalArgumentException();
			}

			// Single and triple clicks are ignored; only a click count of exactly 2 opens the
			// editor.
			if (event.getClickCount() != 2) {
				return;
			}

			// The nested dialog is modal, so setVisible blocks until OK or Cancel hides it, and
			// dispose then releases it. Each double-click builds a fresh dialog with a fresh
			// snapshot.
			DialogImpl dlg = new DialogImpl(StyleSettingDialog.this);
			dlg.setVisible(true);
			dlg.dispose();
		}

		private class DialogImpl extends JDialog {

			private static final long serialVersionUID = 1L;

			/**
			 * Copies of every level's style taken when the dialog opens. Cancel puts this list
			 * back, undoing all spinner and font edits made while this dialog was open, for every
			 * level, since those edits apply live.
			 */
			private ArrayList<NodeStyle> oldStyles = new ArrayList<NodeStyle>();

			public DialogImpl(JDialog owner) {
				super(owner, "ノードスタイルの変更", true);

				for (NodeStyle oldStyle: StyleSettingDialog.this.editingConfig.getNodeStyles()) {
					this.oldStyles.add(oldStyle.copy());
				}

				init();
				setResizable(false);
				// With the title-bar close disabled, only OK (keep the live edits) or Cancel
				// (restore the snapshot) can end the dialog.
				setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

				pack();
				Dimension d = getSize();
				// pack sizes the dialog to its content, then the width is raised to at least 300
				// pixels while the packed height is kept.
				setSize(Math.max(d.width, 300), d.height);

				setLocationRelativeTo(StyleSettingDialog.this);
			}

			/**
			 * Two columns: labels at column 0, editors at column 1 with horizontal weight. The
			 * rows are indent, margin, line spacing and font, then the buttons across both
			 * columns. Each editor writes into editingConfig as soon as its value changes.
			 */
			private void init() {
				Container contentPane = getContentPane();
				GridBagLayout layout = new GridBagLayout();
				contentPane.setLayout(layout);

				GridBagConstraints c = new GridBagConstraints();
				c.gridheight = 1;
				c.gridwidth = 2;
				c.weightx = 0.0d;
				c.weighty = 0.0d;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(8, 8, 8, 8);
				c.gridx = 0;
				c.gridy = 0;

				JLabel desc = new JLabel("ノードスタイルを指定してください。");
				contentPane.add(desc, c);
				layout.setConstraints(desc, c);

				c.gridheight = 1;
				c.gridwidth = 1;
				c.weightx = 0.0d;
				c.weighty = 0.0d;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(4, 8, 2, 4);
				c.gridx = 0;
				c.gridy = 1;

				JLabel message = new JLabel("インデント(px)"); 
				contentPane.add(message, c);
				layout.setConstraints(message, c);

				c.weightx = 1.0d;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(4, 2, 4, 8);
				c.gridx = 1;

				JSpinner spinner = createIndentField(NodeEditor.this.nodePanel);
				contentPane.add(spinner, c);
				layout.setConstraints(spinner, c);

				
				
				c.weightx = 0.0d;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(2, 8, 4, 2);
				c.gridx = 0;
				c.gridy = 2;

				message = new JLabel("マージン(%)"); 
				contentPane.add(message, c);
				layout.setConstraints(message, c);

				c.weightx = 1.0d;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 2, 4, 8);
				c.gridx = 1;

				spinner = createLineMarginField(NodeEditor.this.nodePanel);
				contentPane.add(spinner, c);
				layout.setConstraints(spinner, c);

				
				
				c.weightx = 0.0d;
				c.fill = GridBagConstraints.NONE;
				c.insets = new Insets(2, 8, 4, 2);
				c.anchor = GridBagConstraints.WEST;
				c.gridx = 0;
				c.gridy = 3;

				message = new JLabel("行間(%)"); 
				contentPane.add(message, c);
				layout.setConstraints(message, c);

				c.weightx = 1.0d;
				c.fill = GridBagConstraints.HORIZONTAL;
				c.insets = new Insets(2, 2, 4, 8);
				c.gridx = 1;

				spinner = createLineSpacerField(NodeEditor.this.nodePanel);
				contentPane.add(spinner, c);
				layout.setConstraints(spinner, c);

				
				
				c.weightx = 0.0d;
				c.fill = GridBagConstraints.NONE;
				c.insets = new Insets(2, 8, 4, 2);
				c.anchor = GridBagConstraints.WEST;
				c.gridx = 0;
				c.gridy = 4;

				message = new JLabel("フォント"); 
				contentPane.add(message, c);
				layout.setConstraints(message, c);

				c.weightx = 1.0d;
				c.fill = GridBagConstraints.NONE;
				c.insets = new Insets(2, 2, 4, 8);
				c.anchor = GridBagConstraints.WEST;
				c.gridx = 1;

				JButton button = createFontButton(NodeEditor.this.nodePanel);
				contentPane.add(button, c);
				layout.setConstraints(button, c);



				c.weightx = 1.0d;
				c.fill = GridBagConstraints.NONE;
				c.insets = new Insets(8, 8, 8, 8);
				c.gridx = 0;
				c.gridy = 5;
				c.gridwidth = 2;
				c.anchor = GridBagConstraints.EAST;

				JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				buttonPanel.add(new JButton(new OKAction()));
				buttonPanel.add(new JButton(new CancelAction()));

				contentPane.add(buttonPanel, c);
				layout.setConstraints(buttonPanel, c);
			}

			private class OKAction extends AbstractAction {

				private static final long serialVersionUID = 1L;

				public OKAction() {
					super("OK");
				}

				@Override
				public void actionPerformed(ActionEvent ev) {
					setVisible(false);
				}

			}

			private class CancelAction extends AbstractAction {

				private static final long serialVersionUID = 1L;

				public CancelAction() {
					super("キャンセル");
				}

				@Override
				public void actionPerformed(ActionEvent ev) {
					// Restores the snapshot for all levels and repaints the main preview so the
					// rollback shows at once.
					StyleSettingDialog.this.editingConfig.setNodeStyles(oldStyles);
					StyleSettingDialog.this.previewPanel.repaintAll();
					setVisible(false);
				}

			}
		}

	}

	/**
	 * Wraps the default factory for the preview panels, so node components are built read-only,
	 * open the node editor on double-click, and show metadata slots as plain name labels.
	 */
	private class ContentComponentFactoryImpl implements ContentComponentFactory {

		private DefaultContentComponentFactory baseFactory;

		public ContentComponentFactoryImpl(TreeEditorContext context, TreeEditorPanel panel) {
			this.baseFactory = new DefaultContentComponentFactory(context, panel);
		}
		
		public JComponent create(TreeNodePanel nodePanel, boolean editable, boolean textEditable) {
			// The editable flags passed in are ignored; components are always built with both set
			// to false.
			JComponent component = this.baseFactory.create(nodePanel, false, false);
			new NodeEditor(nodePanel, component);
			
			if (component instanceof JTextComponent) {
				JTextComponent text = (JTextComponent)component;

				// A selection color with alpha 0 plus black selected text makes any text selection
				// in the read-only preview invisible.
				text.setSelectedTextColor(Color.black);
				text.setSelectionColor(new Color(255, 255, 255, 0));
			}

			return component;
		}

		@Override
		public JComponent createMetadata(TreeNodePanel nodePanel, int index, boolean editable, boolean textEditable) {
			if (nodePanel == null) {
				throw new IllegalArgumentException();
			}

			// Reads the definition from the style of the panel's own model, so index must fall
			// within that array; the label is made opaque so that its background paints.
			DocumentStyle style = nodePanel.getTreeEditorPanel().getModel().getStyle();
			MetadataDef[] metadatas = style.getMetadataDefs();
			MetadataDef metadata = metadatas[index];
			
			JLabel label = new JLabel(metadata.getName());
			label.setOpaque(true);
			
			return label;
		}

		public void dispose(JComponent comp) {
			this.baseFactory.dispose(comp);
		}
	}

	/**
	 * Edits the style at the node's own depth in place, after seeding the chooser with its current
	 * family, size and style. On any result other than OK_OPTION nothing changes. The same list is
	 * passed back to setNodeStyles before the repaint.
	 */
	private class ChangeFontAction implements ActionListener {

		private TreeNodePanel nodePanel;

		public ChangeFontAction(TreeNodePanel nodePanel) {
			this.nodePanel = nodePanel;
		}

		public void actionPerformed(ActionEvent ev) {
			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			NodeStyle targetStyle = nodeStyles.get(getLevel(nodePanel.getNode()));

			JFontChooser fontChooser = new JFontChooser();
			fontChooser.setSelectedFontFamily(targetStyle.getFontName());
			fontChooser.setSelectedFontSize(targetStyle.getFontSize());
			fontChooser.setSelectedFontStyle(targetStyle.getFontStyle());

			int ret = fontChooser.showDialog(nodePanel);
			if (ret != JFontChooser.OK_OPTION)
				return;

			targetStyle.setFontName(fontChooser.getSelectedFontFamily());
			targetStyle.setFontSize(fontChooser.getSelectedFontSize());
			targetStyle.setFontStyle(fontChooser.getSelectedFontStyle());
			StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);

			StyleSettingDialog.this.previewPanel.repaintAll();
		}
	}

	private class ChangeIndentSpinnerAction implements ChangeListener {
		private TreeNodePanel nodePanel;
		private SpinnerNumberModel model;
		
		public ChangeIndentSpinnerAction(TreeNodePanel nodePanel, SpinnerNumberModel model) {
			this.nodePanel = nodePanel;
			this.model = model;
		}
		
		public void stateChanged(ChangeEvent ev) {
			// Subtracts one from the depth to match createIndentField; the root gives -1 and
			// returns without writing.
			int level = getLevel(nodePanel.getNode()) - 1;
			if (level < 0)
				return;

			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			NodeStyle targetStyle = nodeStyles.get(level);
			// The no-argument SpinnerNumberModel holds Integer values, so this cast matches what
			// the model stores.
			targetStyle.setIndentSize(((Integer)this.model.getValue()).intValue());
			StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);

			StyleSettingDialog.this.previewPanel.repaintAll();
		}
	}
	

	private class ChangeLineMarginSpinnerAction implements ChangeListener {

		private TreeNodePanel nodePanel;
		private SpinnerNumberModel model;

		public ChangeLineMarginSpinnerAction(TreeNodePanel nodePanel, SpinnerNumberModel model) {
			if ((nodePanel == null) || (model == null)) {
				throw new IllegalArgumentException();
			}

			this.nodePanel = nodePanel;
			this.model = model;
		}

		@Override
		public void stateChanged(ChangeEvent ev) {
			int level = getLevel(nodePanel.getNode());

			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			NodeStyle targetStyle = nodeStyles.get(level);

			// Percent back to a fraction: 150 becomes 1.5.
			int value = ((Integer)this.model.getValue()).intValue();
			targetStyle.setLineMargin((double)value / 100.0d);
			StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);

			StyleSettingDialog.this.previewPanel.repaintAll();
		}
	}

	private class ChangeLineSpacerSpinnerAction implements ChangeListener {

		private TreeNodePanel nodePanel;
		private SpinnerNumberModel model;

		public ChangeLineSpacerSpinnerAction(TreeNodePanel nodePanel, SpinnerNumberModel model) {
			if ((nodePanel == null) || (model == null)) {
				throw new IllegalArgumentException();
			}

			this.nodePanel = nodePanel;
			this.model = model;
		}

		@Override
		public void stateChanged(ChangeEvent ev) {
			int level = getLevel(nodePanel.getNode());

			List<NodeStyle> nodeStyles = StyleSettingDialog.this.editingConfig.getNodeStyles();
			NodeStyle targetStyle = nodeStyles.get(level);

			int value = ((Integer)this.model.getValue()).intValue();
			// Same conversion for line spacing: 80 becomes 0.8.
			targetStyle.setLineSpacer((double)value / 100.0d);
			StyleSettingDialog.this.editingConfig.setNodeStyles(nodeStyles);

			StyleSettingDialog.this.previewPanel.repaintAll();
		}
	}
	
	/**
	 * Context handed to every preview panel. It forwards only getComponentMaker to the real
	 * context, answers getConfig with dummyConfig and isDirty with false, and throws
	 * UnsupportedOperationException from all its other overrides. As a result, any file,
	 * clipboard, undo or operation call made through a preview fails rather than reaching the
	 * application.
	 */
	private class CustomizedTreeEditorContext extends TreeEditorContext {

		private TreeEditorContext context;

		public CustomizedTreeEditorContext(TreeEditorContext context) {
			this.context = context;
		}

		public synchronized TreeEditorModelContext createModelContext(ModelLocation file) throws IOException {
			throw new UnsupportedOperationException();
		}

		public synchronized TreeEditorModelContext createNewModelContext() throws IOException {
			throw new UnsupportedOperationException();
		}

		public synchronized void execute(Operation op) {
			throw new UnsupportedOperationException();
		}

		public synchronized void fileOpened(boolean enableUndo, OperationList opList) {
			throw new UnsupportedOperationException();
		}

		public synchronized void fileSaved() {
			throw new UnsupportedOperationException();
		}

		public ComponentMaker getComponentMaker() {
			return this.context.getComponentMaker();
		}

		public TreeEditorConfig getConfig() {
			return StyleSettingDialog.this.dummyConfig;
		}

		public Object getCopyObject(TreeEditorFrame frame, TransferableTypeSelector selector) throws UnsupportedFlavorException, IOException {
			throw new UnsupportedOperationException();
		}

		public synchronized OperationList getOperationList() {
			throw new UnsupportedOperationException();
		}

		public FileManager getSystemFileManager() {
			throw new UnsupportedOperationException();
		}

		public TreeEditorModelContext getSystemModelContext() {
			throw new UnsupportedOperationException();
		}

		public synchronized boolean isDirty() {
			return false;
		}

		public void lostOwnership(Clipboard source, Transferable trans) {
			throw new UnsupportedOperationException();
		}

		public void openSystemViewer(File file) throws IOException {
			throw new UnsupportedOperationException();
		}

		public synchronized void redoOrRepeat() {
			throw new UnsupportedOperationException();
		}

		public void saveConfig() {
			throw new UnsupportedOperationException();
		}

		public void setComponentMaker(ComponentMaker componentMaker) {
			throw new UnsupportedOperationException();
		}

		public void setCopyNode(TreeEditorFrame frame, TreeNode[] copyNodes, DataStore dataStore) {
			throw new UnsupportedOperationException();
		}

		public synchronized void undo() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * The OK instance sets completed before hiding, because hiding is what releases showDialog's
	 * blocked setVisible call.
	 */
	private class ButtonAction implements ActionListener {

		private boolean ok;

		public ButtonAction(boolean ok) {
			this.ok = ok;
		}

		public void actionPerformed(ActionEvent ev) {
			if (this.ok)
				StyleSettingDialog.this.completed = true;

			setVisible(false);
		}
	}

	/**
	 * A ChangeListener on a checkbox fires on any button model change, such as press or rollover,
	 * not only on toggles, so the setter may run several times with the same state.
	 */
	private class ChangeOddColorCheckBoxListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			StyleSettingDialog.this.editingConfig.setChangeOddColor(StyleSettingDialog.this.changeOddColorCheckBox.isSelected());
		}
	}

	private class LevelLineVisibleCheckBoxListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			StyleSettingDialog.this.editingConfig.setLevelLineVisible(StyleSettingDialog.this.levelLineVisibleCheckBox.isSelected());
		}
	}

	private class CheckBoxVisibleCheckBoxListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			StyleSettingDialog.this.editingConfig.setCheckBoxVisible(StyleSettingDialog.this.checkBoxVisibleCheckBox.isSelected());
			StyleSettingDialog.this.previewPanel.repaintAll();
		}
	}

	/**
	 * One item per renderer, in the registry's iteration order. Adding to a DefaultComboBoxModel
	 * with nothing selected selects the first item, which becomes the startup default when no
	 * stored class name matches.
	 */
	private class HandleStyleComboBoxModel extends DefaultComboBoxModel {

		private static final long serialVersionUID = 1L;

		public HandleStyleComboBoxModel() {
			Iterator<HandleRenderer> it = HandleRendererRegistry.getInstance().renderers();
			while (it.hasNext()) {
				HandleRenderer renderer = it.next();
				addElement(new HandleRendererItem(renderer));
			}
		}
	}

	/**
	 * toString supplies the text the combo box displays, the renderer's name.
	 */
	private class HandleRendererItem {

		private HandleRenderer renderer;

		public HandleRendererItem(HandleRenderer renderer) {
			if (renderer == null)
				throw new IllegalArgumentException();

			this.renderer = renderer;
		}

		public String toString() {
			return this.renderer.getName();
		}
	}

	private class HandleStyleComboBoxListener implements ItemListener {
		public HandleStyleComboBoxListener() {
		}

		/**
		 * A selection change fires both a deselect and a select event, and both read the current
		 * selection, so this work runs twice for the same item. The stored class name is what
		 * createHandleStyleComboBox matches on the next opening. Both color managers refresh so
		 * their sample handles redraw in the new style.
		 */
		public void itemStateChanged(ItemEvent e) {
			Object o = StyleSettingDialog.this.handleStyleComboBox.getSelectedItem();
			// Null occurs when the combo has no selection, as with an empty registry.
			if (o == null) {
				return;
			}

			HandleRendererItem item = (HandleRendererItem)o;
			StyleSettingDialog.this.editingConfig.setHandleStyleClassname(item.renderer.getClass().getName());

			StyleSettingDialog.this.topicHandleColor.refresh();
			StyleSettingDialog.this.textHandleColor.refresh();

			StyleSettingDialog.this.previewPanel.repaintAll();
		}
	}

	/**
	 * Owns one row of the dialog: a title, a sample handle drawn by a ControlLabel, and five color
	 * combo boxes whose current selections make up one HandleColor. It listens to each combo's
	 * model and pushes changes into the shared copy.
	 */
	private class HandleColorManager implements SVButtonModelListener {
		private ControlLabel label;
		private ColorComboBox background1;
		private ColorComboBox background2;
		private ColorComboBox border;
		private ColorComboBox faceHighlight;
		private ColorComboBox faceShadow;

		public HandleColorManager() {
			this.label = null;
			this.background1 = null;
			this.background2 = null;
			this.border = null;
			this.faceHighlight = null;
			this.faceShadow = null;
		}

		/**
		 * Only selection changes matter here; list additions are ignored.
		 */
		public void listAdded(SVButtonModel source, ListModel newModel) {
		}

		public void selectionChanged(SVButtonModel source) {
			refresh();
		}

		/**
		 * Writes both managers' colors, not only this one's, into editingConfig, so both
		 * topicHandleColor and textHandleColor must be set. Only this manager's sample label is
		 * then redrawn.
		 */
		public void refresh() {
			StyleSettingDialog.this.editingConfig.setTopicHandleColor(StyleSettingDialog.this.topicHandleColor.getColor());
			StyleSettingDialog.this.editingConfig.setTextHandleColor(StyleSettingDialog.this.textHandleColor.getColor());
			this.label.setHandleColor(getColor());
		}

		/**
		 * Builds its own read-only preview, a root with one child, on the shared copy through
		 * createContextWrapper, which by now returns without copying again. The ControlLabel draws
		 * the root's panel. Columns 0 to 11 of the caller's row hold the title, the sample and
		 * five label-and-combo pairs. Every color in baseColor must be non-null, because
		 * createColorComboBox rejects null.
		 */
		public void createPanel(String title, HandleColor baseColor, TreeEditorPanel parent, TreeEditorContext context, Container container,
				GridBagLayout layout, GridBagConstraints c) throws InterruptedException {
			if ((title == null) || (baseColor == null) || (parent == null) || (context == null) || (container == null) ||
					(layout == null) || (c == null)) {
				throw new IllegalArgumentException();
			}

			// サンプルのツリーを作っておく。
			TreeNode previewTree = new TreeNode();
			previewTree.add(new TreeNode());
			LevelMarker levelMarker = new LevelMarker();

			TreeEditorPanel editorPanel = new TreeEditorPanel(createContextWrapper(parent, context), levelMarker);
			editorPanel.setEditable(false);
			editorPanel.setContentComponentFactory(new ContentComponentFactoryImpl(context, parent));
			TreeEditorModel model = new TreeEditorModel(previewTree, StyleSettingDialog.this.editingConfig,
					parent.getModel().getDataStore());
			editorPanel.setModel(model, parent.getModelContext());
			
			this.label = new ControlLabel(model, editorPanel.getPanel(previewTree), false);

			this.background1 = createColorComboBox(context, baseColor.getBackground1());
			this.background2 = createColorComboBox(context, baseColor.getBackground2());
			this.border = createColorComboBox(context, baseColor.getBorder());
			this.faceHighlight = createColorComboBox(context, baseColor.getFaceHighlight());
			this.faceShadow = createColorComboBox(context, baseColor.getFaceShadow());

			c.gridwidth = 1;
			c.weightx = 0.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx = 0;
			add(new JLabel(title), container, layout, c);

			c.weightx = 1.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(this.label, container, layout, c);
			
			c.weightx = 0.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(new JLabel("背景色1"), container, layout, c);

			c.weightx = 1.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(this.background1, container, layout, c);
			
			c.weightx = 0.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(new JLabel("背景色2"), container, layout, c);

			c.weightx = 1.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(this.background2, container, layout, c);
			
			c.weightx = 0.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(new JLabel("境界線色"), container, layout, c);

			c.weightx = 1.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(this.border, container, layout, c);

			c.weightx = 0.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(new JLabel("表面ハイライト"), container, layout, c);

			c.weightx = 1.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(this.faceHighlight, container, layout, c);
			
			c.weightx = 0.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(new JLabel("表面影"), container, layout, c);

			c.weightx = 1.0d;
			c.weighty = 0.0d;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(2, 8, 2, 8);
			c.gridx++;
			add(this.faceShadow, container, layout, c);

			// Draws the initial sample from the combos' current selections, since no refresh has
			// run for this manager yet.
			this.label.setHandleColor(getColor());
		}

		/**
		 * Builds a new HandleColor on each call from the five current selections.
		 */
		public HandleColor getColor() {
			HandleColor color = new HandleColor();
			color.setBackground1(this.background1.getSelectedColor());
			color.setBackground2(this.background2.getSelectedColor());
			color.setBorder(this.border.getSelectedColor());
			color.setFaceHighlight(this.faceHighlight.getSelectedColor());
			color.setFaceShadow(this.faceShadow.getSelectedColor());

			return color;
		}

		private void add(Component comp, Container container, GridBagLayout layout, GridBagConstraints c) {
			if ((comp == null) || (container == null) || (layout == null) || (c == null)) {
				throw new IllegalArgumentException();
			}

			// GridBagLayout stores a copy of the constraints, so the caller can keep mutating the
			// same object for the next cell.
			container.add(comp, c);
			layout.setConstraints(comp, c);
		}

		/**
		 * The model comes from the real context, not the wrapper. The initial color is set before
		 * this manager registers as a listener, so setting it cannot reach refresh while the other
		 * manager may still be null.
		 */
		private ColorComboBox createColorComboBox(TreeEditorContext context, Color initColor) {
			if ((context == null) || (initColor == null)) {
				throw new IllegalArgumentException();
			}

			ColorComboBoxModel model = context.createColorComboBoxModel();
			model.setSelectedColor(initColor);
			model.addSVButtonModelListener(this);
			ColorComboBox box = new ColorComboBox(ColorComboBox.MODE_COMBOBOX, model);

			return box;
		}

	}
}

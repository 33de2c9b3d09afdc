/*
 * Shows a tree document as a stack of per-node panels, placed by a tree layout manager beside a
 * level marker that supplies columns and focus state. TreeNodePanelManager listens to every node
 * that has a panel and keeps the panel set in step with node additions and removals, running the
 * structural work on the Swing event thread. Model changes, selection-model changes and style
 * changes all lead back to a relayout through repaintAll. Events leave the panel through three
 * channels: TreeEditorPanelListener callbacks, JS events carrying nodes converted by
 * getJSTreeNode, and Notify objects passed to the NotifyManager. Drag and drop can move or link
 * nodes; moved nodes are put on a protected list so their panels are hidden and reused instead of
 * being disposed and rebuilt.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.js.AbstractJSEvent;
import jp.drarelor.treeeditor.js.DefaultJSEvent;
import jp.drarelor.treeeditor.js.JSDispatchable;
import jp.drarelor.treeeditor.js.JSEventListener;
import jp.drarelor.treeeditor.js.JSEventListenerList;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.notify.AbstractTreeNodeNotify;
import jp.drarelor.treeeditor.notify.Notify;
import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyManager;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.op.DragNodeOp;
import jp.drarelor.treeeditor.theme.DefaultSelectionRenderer;
import jp.drarelor.treeeditor.theme.SelectionRenderer;

/**
 * The panel registers itself as listener for its own node panels, the document style, the level
 * marker, the model and the selection model. Call setModel before methods such as setFocusedNode
 * or a node drag, because those read the model directly.
 */
@SuppressWarnings("serial")
public class TreeEditorPanel
	extends
		JPanel
	implements
		TreeNodePanelListener,
		DocumentStyleListener,
		LevelMarkerListener,
		JSDispatchable,
		TreeEditorModelListener,
		SelectionModelListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Flags for getSelectedNodes, tested with a bitwise AND. Because SELECTED_ALL is 0, it sets no
	 * bit, so every selected node is collected.
	 */
	public static final int SELECTED_ALL = 0;

	public static final int SELECTED_ROOT_ONLY = 1;

	public static final int MINIMUM_CONTENT_WIDTH = 300;
	
	/**
	 * Event type names sent to JS listeners. setModel and notifyDocumentOpen/Close send open and
	 * close, and PropChangeEvent and NodeChangeEvent return the other two as their type.
	 */
	public static final String DOCUMENT_OPEN = "open";
	
	public static final String DOCUMENT_CLOSE = "close";

	public static final String PROP_CHANGE = "propchange";

	public static final String NODE_CHANGE = "nodechange";
	
	/**
	 * If the caller is already on the event thread, the worker runs inline whatever the async flag
	 * says. Otherwise it is queued (async) or the caller blocks until it finishes. In the blocking
	 * case, interruption or an exception thrown by the worker is shown in an ExceptionDialog and
	 * not rethrown, so the caller carries on.
	 */
	public static void invokeEventDispatchThread(Runnable worker, boolean async) {
		if (worker == null) {
			throw new IllegalArgumentException();
		}

		if (SwingUtilities.isEventDispatchThread()) {
			worker.run();
		} else {
			if (async) {
				SwingUtilities.invokeLater(worker);
			} else {
				try {
					SwingUtilities.invokeAndWait(worker);
				} catch (InterruptedException e) {
					new ExceptionDialog(e).show();
				} catch (InvocationTargetException e) {
					new ExceptionDialog(e).show();
				}
			}
		}
	}

	/**
	 * Shared by every instance. paint fills the whole panel with this colour before drawing its
	 * children.
	 */
	private static Color textAreaBackground = new Color(255, 255, 255);

	private TreeEditorModel model;

	private ListenerList listeners;

	private TreeNode focusedNode;

	private TreeLayoutManager layoutManager;

	private TreeEditorContext context;

	private TreeEditorModelContext modelContext;

	private TreeNodePanelManager panelManager;

	/**
	 * Set by NodeDnDManager.getDragSource when a drag starts on a node panel and cleared in
	 * dragDropEnd. A non-null value at drop time marks an internal drag, and the paired flag
	 * chooses between link and move.
	 */
	private TreeNode[] draggingNodes;

	private boolean draggingNodesAsLink;

	private LevelMarker levelMarker;

	private boolean editable;
	
	private ContentComponentFactory contentComponentFactory;
	
	private SelectionModel currentSelectionModel;
	
	/**
	 * For each node whose panel currently shows selection elements, the elements last pushed to
	 * it. Only nodes that had a panel are recorded, so this is exactly the set of panels to reset
	 * on the next update.
	 */
	private HashMap<TreeNode, ArrayList<SelectionElement>> currentSelectedNodes;

	private JSEventListenerList jsListeners;
	
	/**
	 * Receives Notify objects from panel creation, panel removal and node panels, and dispatches
	 * them to the one-time handlers registered through addOneTimeNotifyHandler.
	 */
	private NotifyManager notifyManager;

	private SelectionRenderer selectionRenderer;
	
	public TreeEditorPanel(TreeEditorContext context, LevelMarker levelMarker) {
		this.context = context;
		
		this.draggingNodes = null;
		this.draggingNodesAsLink = false;

		this.model = null;
		this.modelContext = null;

		this.editable = true;
		
		// The listener list is created before the level marker, layout manager or DnD managers are
		// wired in, since later steps pass this panel around as their owner.
		this.listeners = new ListenerList(this);
		this.levelMarker = levelMarker;
		
		this.jsListeners = null;
		
		this.notifyManager = new NotifyManager();
		
		this.currentSelectionModel = null;
		this.currentSelectedNodes = new HashMap<TreeNode, ArrayList<SelectionElement>>();
		
		this.selectionRenderer = null;

		// The level marker is bound to this panel before any layout manager or node panel exists.
		levelMarker.setPanel(this);

		this.contentComponentFactory = new DefaultContentComponentFactory(context, this);

		setOpaque(false);

		layoutManager = new TreeLayoutManager(this, context);
		// This layout manager has no root node. setModel replaces it with a fresh one bound to the
		// new model's root.
		setLayout(layoutManager);

		panelManager = new TreeNodePanelManager(this);

		levelMarker.addLevelMarkerListener(this);
		// The instance is not stored. This panel keeps no reference to it.
		new EditorDnDManager(this);

		jsListeners = new JSEventListenerList(this);
	}

	public void addTreeEditorPanelListener(TreeEditorPanelListener l) {
		listeners.addTreeEditorPanelListener(l);
	}

	public void removeTreeEditorPanelListener(TreeEditorPanelListener l) {
		listeners.removeTreeEditorPanelListener(l);
	}

	@Override
	public void addEventListener(String name, JSEventListener l) {
		if (name == null || l == null)
			throw new IllegalArgumentException();

		jsListeners.addEventListener(name, l);
	}

	@Override
	public void removeEventListener(String name, JSEventListener l) {
		if (name == null || l == null)
			throw new IllegalArgumentException();
		
		jsListeners.removeEventListener(name, l);
	}

	@Override
	public void selectionModelChanged(
			TreeEditorModel source, SelectionModel selectionModel) {
		updateSelectionModel(selectionModel);
	}

	@Override
	public void selectionChanged(SelectionModel source) {
		updateSelectedNodes();
	}

	/**
	 * The panel is set non-opaque in the constructor, so the background is filled here by hand
	 * before the children are drawn.
	 */
	@Override
	public void paint(Graphics g) {
		Dimension size = getSize();
		g.setColor(textAreaBackground);
		g.fillRect(0, 0, size.width, size.height);
		super.paint(g);
	}

	public TreeNode getFocusedNode() {
		return focusedNode;
	}

	/**
	 * The field is updated at once. The layout and selection work then runs through DoLayoutWorker
	 * and blocks until it is done when called off the event thread.
	 */
	public void setFocusedNode(TreeNode focusedNode, boolean resetSelection) {
		this.focusedNode = focusedNode;

		TreeEditorPanel.invokeEventDispatchThread(new DoLayoutWorker(focusedNode,
				resetSelection), false);
	}

	public int getMinimumWidth(Dimension parentSize) {
		if (parentSize == null)
			throw new IllegalArgumentException();

		return levelMarker.getMinimumEditorWidth(parentSize);
	}

	/**
	 * Walks depth-first over the node and all its descendants. Nodes without a panel are skipped,
	 * but their children are still visited. The node must be non-null.
	 */
	public void setSelectedAll(TreeNode node, boolean selected) {
		TreeNodePanel panel = panelManager.getPanel(node);
		if (panel != null)
			panel.setSelected(selected);

		for (int i = 0; i < node.getChildrenCount(); i++) {
			TreeNode child = node.getChild(i);
			if (child != null)
				setSelectedAll(child, selected);
		}
	}

	/**
	 * Returns null, not an empty array, when no model is set or nothing is selected. Example: root
	 * R and its children A and B are all selected. SELECTED_ALL returns [R, A, B] in preorder,
	 * while SELECTED_ROOT_ONLY returns only [R].
	 */
	public TreeNode[] getSelectedNodes(int flag) {
		if (model == null)
			return null;

		ArrayList<TreeNode> result = new ArrayList<TreeNode>();
		searchSelectedNodes(model.getRootNode(), result, flag);

		if (result.size() == 0) {
			return null;
		} else {
			return result.toArray(new TreeNode[0]);
		}
	}

	public ContentComponentFactory getContentComponentFactory() {
		return contentComponentFactory;
	}

	public void setContentComponentFactory(
			ContentComponentFactory contentComponentFactory) {
		this.contentComponentFactory = contentComponentFactory;
	}

	public boolean isEditFlag() {
		return true;
	}

	/**
	 * Only panels created after this call are affected. TreeNodePanelManager.add reads the flag to
	 * build each new panel and to decide whether to attach a NodeDnDManager.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Passing the current model again does nothing, and no open or close events are sent. The new
	 * model must be non-null, because it is dereferenced without a check.
	 */
	public void setModel(TreeEditorModel model, TreeEditorModelContext modelContext) {
		if (this.model == model)
			return;

		// The close event is sent even when no model was set before, for example on the first
		// call.
		this.jsListeners.notify(new DefaultJSEvent(DOCUMENT_CLOSE));
		ArrayList<Notify> notifyList = new ArrayList<Notify>();
		
		// The old selection is cleared while the old panels still exist, so clearSelectedNodes can
		// find and reset them.
		updateSelectionModel(null);

		if (this.model != null) {
			// Old panels are removed recursively. Any node on the protected list keeps its panel,
			// hidden, instead of having it disposed.
			panelManager.remove(this.model.getRootNode(), panelManager.protectedNode, notifyList);
			this.model.dispose();
			this.model.getStyle().removeDocumentStyleListener(this);
			this.model.removeTreeEditorModelListener(this);
		}
		// The context is disposed only when it is replaced by a different object. Passing the same
		// context with a new model keeps it alive.
		if (this.modelContext != null && this.modelContext != modelContext) {
			this.modelContext.dispose();
			this.modelContext = null;
		}

		// Removes every child component, including panels parked as hidden protected panels.
		removeAll();

		this.model = model;
		this.modelContext = modelContext;

		model.getStyle().addDocumentStyleListener(this);
		
		updateSelectionModel(model.getSelectionModel());
		model.addTreeEditorModelListener(this);

		// Builds panels for the whole new tree recursively, collecting an AddTreeNodePanelNotify
		// for each one created.
		panelManager.add(model.getRootNode(), notifyList);

		// A new layout manager bound to the new root replaces the old one, so no layout state
		// carries over from the previous document.
		layoutManager = new TreeLayoutManager(this, context);
		layoutManager.setRootNode(model.getRootNode());
		setLayout(layoutManager);

		levelMarker.updateModel();

		doLayout();
		validate();
		repaint();

		listeners.notifyModelChanged();

		// Resetting selection deselects every panel, selects the root, updates level-marker focus
		// and gives the root panel keyboard focus.
		setFocusedNode(getRootNode(), true);
		jsListeners.notify(new DefaultJSEvent(DOCUMENT_OPEN));
		
		// Notifies gathered while removing and adding panels are processed last. By then the
		// layout, focus and open event are already in place for any handler.
		for (Notify notify : notifyList)
			this.notifyManager.process(notify);
	}
	
	/**
	 * Sends the open or close event alone, without swapping or disposing the model.
	 */
	public void notifyDocumentOpen() {
		this.jsListeners.notify(new DefaultJSEvent(DOCUMENT_OPEN));
	}
	
	public void notifyDocumentClose() {
		this.jsListeners.notify(new DefaultJSEvent(DOCUMENT_CLOSE));
	}

	public TreeNode getRootNode() {
		if (model == null)
			return null;

		return model.getRootNode();
	}

	public TreeEditorModel getModel() {
		return model;
	}

	public TreeEditorModelContext getModelContext() {
		return modelContext;
	}

	/**
	 * Panel width minus the level marker's column width. For example, 800 wide with 200 of columns
	 * gives 600. Before the panel has been sized, the result can be zero or negative.
	 */
	public int getContentWidth() {
		Dimension size = getSize();

		return size.width - levelMarker.getColumnsWidth();
	}

	/**
	 * Without a parent, the superclass size is returned unchanged. With one, the width is at least
	 * the parent's width and the level marker's minimum, and the height gets the extra margin from
	 * getHeightWithMargin.
	 */
	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();

		Component parent = getParent();
		if (parent == null)
			return d;

		int width = Math.max(parent.getSize().width, getMinimumWidth(parent.getSize()));

		return new Dimension(width, getHeightWithMargin(d.height, parent));
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();

		Component parent = getParent();
		if (parent == null)
			return d;

		int width = Math.max(parent.getSize().width, getMinimumWidth(parent.getSize()));

		return new Dimension(width, getHeightWithMargin(d.height, parent));
	}

	/**
	 * Invalidates, asks every registered node panel to lay itself out, then validates. The layout
	 * manager therefore places the panels using their refreshed sizes before the repaint.
	 */
	public void repaintAll() {
		invalidate();
		panelManager.doLayoutAll();
		validate();
		repaint();
	}

	public TreeNodePanel getPanel(TreeNode node) {
		return panelManager.getPanel(node);
	}

	/**
	 * The cast relies on the layout being a TreeLayoutManager, which the constructor and setModel
	 * always install.
	 */
	public TreeNodePanel getPanelByLine(int lineNumber) {
		LayoutManager layoutManager = getLayout();
		if (layoutManager == null) {
			return null;
		}

		TreeLayoutManager treeLayoutManager = (TreeLayoutManager) layoutManager;

		return treeLayoutManager.getPanelByLine(lineNumber);
	}

	public LevelMarker getLevelMarker() {
		return levelMarker;
	}

	@Override
	public void focusChanged(TreeNodePanel source, int colIndex) {
		if (source == null)
			throw new IllegalArgumentException();

		listeners.notifyFocusChanged(source.getNode(), colIndex);
	}

	@Override
	public void selectionChanged(TreeNodePanel source) {
		if (source == null)
			throw new IllegalArgumentException();

		listeners.notifySelectionChanged();
	}

	/**
	 * Properties not listed here are ignored. Only content width and visible columns also repaint
	 * the level marker, because they change its columns.
	 */
	@Override
	public void styleUpdated(DocumentStyle style, int prop) {
		if (prop == PROP_NODE_STYLES
				|| prop == PROP_CHANGE_ODD_COLOR
				|| prop == PROP_CHECKBOX_VISIBLE
				|| prop == PROP_HANDLE_STYLE_CLASSNAME
				|| prop == PROP_LEVEL_LINE_VISIBLE) {
			repaintAll();
		}
		if (prop == PROP_NODE_CONTENT_WIDTH
				|| prop == PROP_VISIBLE_COLUMNS) {
			levelMarker.repaint();
			repaintAll();
		}
	}

	@Override
	public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(true);
	}

	/**
	 * A changed definition refreshes only the level marker and the layout. Node panels refresh
	 * their metadata only when definitions are added, removed or replaced as a whole.
	 */
	@Override
	public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(false);
	}

	@Override
	public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(true);
	}

	@Override
	public void metadataDefsUpdated(DocumentStyle style) {
		updateMetadataDefs(true);
	}

	/**
	 * Relays out while the column is being dragged, then scrolls so the column being resized stays
	 * visible.
	 */
	@Override
	public void columnResizing(LevelMarker source) {
		repaintAll();

		levelMarker.scrollToResizingColumn();
	}

	@Override
	public void columnMoving(LevelMarker source, int sourceIndex, int destIndex) {
	}
	
	/**
	 * Scans the visible TreeNodePanel children and returns the one whose vertical span contains y.
	 * A y above all panels returns the topmost, a y below all returns the bottommost, and a y in a
	 * gap between panels, or no visible panels at all, returns null. Example with panels at y=0
	 * and y=20, each 20 high: y=25 gives the second, y=-3 the first, and y=50 the second.
	 */
	public TreeNodePanel findNodePanel(int y) {
		TreeNodePanel topPanel = null;
		TreeNodePanel bottomPanel = null;
		for (int i = 0; i < getComponentCount(); i++) {
			Component comp = getComponent(i);
			if (!comp.isVisible() || !(comp instanceof TreeNodePanel))
				continue;
			TreeNodePanel curPanel = (TreeNodePanel) comp;

			int cy = comp.getY();
			int cheight = comp.getHeight();
			if (cy <= y && y < cy + cheight)
				return curPanel;

			if (topPanel != null) {
				if (cy < topPanel.getY()) {
					topPanel = curPanel;
				}
			} else {
				topPanel = curPanel;
			}
			if (bottomPanel != null) {
				if (cy > bottomPanel.getY()) {
					bottomPanel = curPanel;
				}
			} else {
				bottomPanel = curPanel;
			}
		}

		if (topPanel == null || bottomPanel == null)
			return null;

		if (y < topPanel.getY())
			return topPanel;
		if (y >= bottomPanel.getY() + bottomPanel.getHeight())
			return bottomPanel;

		return null;
	}

	/**
	 * Probes one pixel past the bottom edge, which for a panel at y=0 with height 20 is y=21. For
	 * the lowest panel that probe falls below everything, so findNodePanel returns the base panel
	 * itself rather than null.
	 */
	public TreeNodePanel getNextPanel(TreeNodePanel basePanel) {
		if (basePanel == null) {
			throw new IllegalArgumentException();
		}

		Rectangle rect = basePanel.getBounds();

		return findNodePanel(rect.y + rect.height + 1);
	}

	/**
	 * Probes one pixel above the top edge. For the topmost panel this returns the base panel
	 * itself.
	 */
	public TreeNodePanel getPreviousPanel(TreeNodePanel basePanel) {
		if (basePanel == null) {
			throw new IllegalArgumentException();
		}

		Rectangle rect = basePanel.getBounds();

		return findNodePanel(rect.y - 1);
	}
	
	/**
	 * When no renderer has been set, a new DefaultSelectionRenderer is created on each call and
	 * not stored.
	 */
	public SelectionRenderer getSelectionRenderer() {
		if (this.selectionRenderer == null) {
			return new DefaultSelectionRenderer();
		}

		return this.selectionRenderer;
	}

	/**
	 * Listeners are notified on every call, including when null is set to fall back to the default
	 * renderer.
	 */
	public void setSelectionRenderer(SelectionRenderer selectionRenderer) {
		this.selectionRenderer = selectionRenderer;

		this.listeners.notifySelectionRendererChanged();
	}

	public void addOneTimeNotifyHandler(NotifyPattern pattern, NotifyHandler handler) {
		if (pattern == null || handler == null)
			throw new IllegalArgumentException();

		this.notifyManager.addOneTimeHandler(pattern, handler);
	}

	/**
	 * The source is only checked for null. The notify goes straight to the manager.
	 */
	public void notifyFromTreeNodePanel(TreeNodePanel source, Notify notify) {
		if (source == null || notify == null)
			throw new IllegalArgumentException();

		this.notifyManager.process(notify);
	}
	
	public void clearCacheOfJS() {
		this.panelManager.clearCacheOfJS();
	}

	/**
	 * Both values are overwritten together. dragDropEnd resets them to null and false after every
	 * drag.
	 */
	private void setDraggingNodes(TreeNode[] nodes, boolean asLink) {
		draggingNodes = nodes;
		draggingNodesAsLink = asLink;
	}

	/**
	 * The transferable is not consulted. The result is whatever setDraggingNodes last stored, and
	 * null means the drag did not start from a node panel here.
	 */
	private TreeNode[] getDraggingNodes(Transferable trans) {
		return draggingNodes;
	}

	/**
	 * Preorder search. With SELECTED_ROOT_ONLY, a selected node ends the descent, so only the
	 * topmost selected nodes of each branch are collected. Unselected nodes and nodes without a
	 * panel are still descended into.
	 */
	private void searchSelectedNodes(TreeNode node, ArrayList<TreeNode> selected, int flag) {
		TreeNodePanel panel = panelManager.getPanel(node);
		if (panel != null && panel.isSelected()) {
			selected.add(node);
			if ((flag & SELECTED_ROOT_ONLY) != 0)
				return;
		}

		for (int i = 0; i < node.getChildrenCount(); i++) {
			TreeNode child = node.getChild(i);
			searchSelectedNodes(child, selected, flag);
		}
	}

	/**
	 * Always refreshes the level marker, relays out and reports a structure change. The flag only
	 * decides whether each registered node panel reloads its metadata first.
	 */
	private void updateMetadataDefs(boolean updateNodePanel) {
		if (updateNodePanel) {
			Iterator<TreeNodePanel> comps = panelManager.panels.values().iterator();
			while (comps.hasNext()) {
				TreeNodePanel nodePanel = comps.next();
				nodePanel.refreshMetadatas();
			}
		}

		levelMarker.updateMetadataDefs();
		repaintAll();

		listeners.notifyStructureChanged();
	}
	
	/**
	 * Setting the same model again does nothing. The old listener is removed and the old
	 * highlights cleared before the new model's selection is applied. The listener is attached
	 * only after that initial update.
	 */
	private void updateSelectionModel(SelectionModel selectionModel) {
		if (currentSelectionModel == selectionModel)
			return;
		
		if (currentSelectionModel != null)
			currentSelectionModel.removeSelectionListener(this);
		currentSelectionModel = null;
		
		clearSelectedNodes();
		
		currentSelectionModel = selectionModel;
		
		updateSelectedNodes();
		
		if (currentSelectionModel != null)
			currentSelectionModel.addSelectionListener(this);
	}

	private void clearSelectedNodes() {
		Iterator<TreeNode> it = currentSelectedNodes.keySet().iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			TreeNodePanel panel = getPanel(node);
			if (panel == null)
				continue;
			
			panel.setSelectionElements(null);
		}
		
		currentSelectedNodes.clear();
	}

	/**
	 * Works out the difference between the previous and the current selection. Example: previously
	 * {A, B}, and the model now holds e1 and e2 on B and e3 on C. A is cleared, B gets [e1, e2]
	 * and C gets [e3]. A node whose panel is missing gets no elements and is not recorded.
	 */
	private void updateSelectedNodes() {
		ArrayList<TreeNode> lastSelected = new ArrayList<TreeNode>();
		Iterator<TreeNode> it = currentSelectedNodes.keySet().iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			lastSelected.add(node);
		}

		HashMap<TreeNode, ArrayList<SelectionElement>> elemMap = new HashMap<TreeNode, ArrayList<SelectionElement>>();
		if (currentSelectionModel != null) {
			for (int i = 0; i < currentSelectionModel.size(); i++) {
				SelectionElement elem = currentSelectionModel.get(i);
				ArrayList<SelectionElement> elems = elemMap.get(elem.getNode());
				if (elems == null) {
					elems = new ArrayList<SelectionElement>();
					elemMap.put(elem.getNode(), elems);
				}
				elems.add(elem);

				// Removing a still-selected node from the stale list keeps its panel from being
				// cleared and then set again.
				lastSelected.remove(elem.getNode());
			}
		}

		it = lastSelected.iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			
			currentSelectedNodes.remove(node);
			
			TreeNodePanel panel = getPanel(node);
			if (panel == null)
				continue;

			panel.setSelectionElements(null);
		}
		
		Iterator<TreeNode> selNodes = elemMap.keySet().iterator();
		while (selNodes.hasNext()) {
			TreeNode node = selNodes.next();
			ArrayList<SelectionElement> elems = elemMap.get(node);
			
			TreeNodePanel panel = getPanel(node);
			if (panel == null)
				continue;

			panel.setSelectionElements(elems.toArray(new SelectionElement[0]));
			currentSelectedNodes.put(node, elems);
		}
	}
	
	/**
	 * Adds half the parent's height below content that is taller than the parent. With a parent
	 * 400 high, a height of 300 stays 300 and a height of 1000 becomes 1200.
	 */
	private int getHeightWithMargin(int height, Component parent) {
		if (parent == null)
			throw new IllegalArgumentException();

		int parentHeight = parent.getSize().height;

		if (height <= parentHeight) {
			return height;
		} else {
			return height + parentHeight / 2;
		}
	}


	/**
	 * Listeners are called in registration order, by index. add does not check for duplicates, and
	 * remove takes out a single occurrence.
	 */
	private class ListenerList {
		private TreeEditorPanel owner;

		private ArrayList<TreeEditorPanelListener> listeners;

		public ListenerList(TreeEditorPanel owner) {
			if (owner == null)
				throw new IllegalArgumentException();

			this.owner = owner;
			this.listeners = new ArrayList<TreeEditorPanelListener>();
		}

		public void addTreeEditorPanelListener(TreeEditorPanelListener l) {
			if (l == null)
				throw new IllegalArgumentException();

			listeners.add(l);
		}

		public void removeTreeEditorPanelListener(TreeEditorPanelListener l) {
			if (l == null)
				throw new IllegalArgumentException();

			listeners.remove(l);
		}

		public void notifyFocusChanged(TreeNode focusedNode, int colIndex) {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				l.focusChanged(owner, focusedNode, colIndex);
			}
		}

		public void notifySelectionChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				l.selectionChanged(owner);
			}
		}

		public void notifyModelChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				l.modelChanged(owner);
			}
		}

		/**
		 * An AbstractMethodError from a listener class that lacks the method is swallowed, so the
		 * loop goes on to the remaining listeners.
		 */
		public void notifyStructureChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				try {
					l.structureChanged(owner);
				} catch (AbstractMethodError e) {
					
				}
			}
		}

		public void notifySelectionRendererChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				try {
					l.selectionRendererChanged(owner);
				} catch (AbstractMethodError e) {
					
				}
			}
		}
	}
	
	/**
	 * JS event for a node property change. getSource converts the node using the panel's model
	 * when called, not the model current when the event was created.
	 */
	public class PropChangeEvent extends AbstractJSEvent {
		private TreeNode source;
		
		private int prop;
		
		private Object value;

		public PropChangeEvent(TreeNode source, int prop, Object value) {
			if (source == null)
				throw new IllegalArgumentException();
			
			this.source = source;
			this.prop = prop;
			this.value = value;
		}

		public JSTreeNode getSource() {
			return getJSTreeNode(TreeEditorPanel.this.model, source);
		}
		
		public int getProperty() {
			return prop;
		}
		
		public Object getValue() {
			return value;
		}

		@Override
		public String getType() {
			return PROP_CHANGE;
		}
	}
	
	/**
	 * JS event for a child being added or removed. The child may be null, in which case getChild
	 * returns null.
	 */
	public class NodeChangeEvent extends AbstractJSEvent {
		private TreeNode source;
		
		private int action;
		
		private TreeNode child;

		public NodeChangeEvent(TreeNode source, int action, TreeNode child) {
			if (source == null)
				throw new IllegalArgumentException();
			
			this.source = source;
			this.action = action;
			this.child = child;
		}

		public JSTreeNode getSource() {
			return getJSTreeNode(TreeEditorPanel.this.model, source);
		}
		
		public int getAction() {
			return action;
		}
		
		public JSTreeNode getChild() {
			if (child == null)
				return null;

			return getJSTreeNode(TreeEditorPanel.this.model, child);
		}

		@Override
		public String getType() {
			return NODE_CHANGE;
		}
	}

	/**
	 * Owns the map from nodes to panels and listens to every node that has a panel. Nodes on
	 * protectedNode are not disposed during removal: their panels are hidden and parked in
	 * protectedPanels, and the next add for the same node reuses them.
	 */
	private class TreeNodePanelManager
		implements
			TreeNodeListener {

		private TreeEditorPanel owner;

		private HashMap<TreeNode, TreeNodePanel> panels;

		/**
		 * setModel also reads this list directly when tearing down the old tree.
		 */
		private ArrayList<TreeNode> protectedNode;

		private HashMap<TreeNode, TreeNodePanel> protectedPanels;

		public TreeNodePanelManager(TreeEditorPanel owner) {
			this.owner = owner;
			this.panels = new HashMap<TreeNode, TreeNodePanel>();
			this.protectedNode = new ArrayList<TreeNode>();
			this.protectedPanels = new HashMap<TreeNode, TreeNodePanel>();
		}

		public TreeNodePanel getPanel(TreeNode node) {
			if (!panels.containsKey(node))
				return null;

			return panels.get(node);
		}

		/**
		 * The panels are updated on the event thread, blocking until done, before the JS event is
		 * sent, so JS listeners see the panels already added or removed.
		 */
		@Override
		public void childChanged(TreeNode source, int action, TreeNode child) {
			invokeEventDispatchThread(new ChildChangeWorker(action, child, protectedNode), false);
			
			jsListeners.notify(new NodeChangeEvent(source, action, child));
		}

		@Override
		public void parentChanged(TreeNode source, TreeNode parent) {
			
		}

		/**
		 * Property code 2 refreshes the level marker's expand state, and code 9 relays out every
		 * registered panel. Every property change, including those, is forwarded to JS listeners.
		 */
		@Override
		public void propertyChanged(TreeNode source, int prop, Object value) {
			if (prop == 2) {
				levelMarker.updateExpand();
			}

			if (prop == 9) {
				doLayoutAll();
			}

			jsListeners.notify(new PropChangeEvent(source, prop, value));
		}

		@Override
		public void metadataAdded(TreeNode source, Metadata metadata) {
			
		}

		@Override
		public void metadataChanged(TreeNode source, Metadata metadata) {
			
		}

		@Override
		public void metadataRemoved(TreeNode source, Metadata metadata) {
			
		}

		@Override
		public void metadatasUpdated(TreeNode source) {
			
		}

		/**
		 * A node that already has a panel is left alone, and its children are not visited.
		 */
		public void add(TreeNode node, List<Notify> notifies) {
			if (notifies == null)
				throw new IllegalArgumentException();

			TreeNodePanel panel = getPanel(node);
			if (panel != null)
				return;

			// a panel kept hidden while its node was being moved is reused
			if (protectedPanels.containsKey(node)) {
				// A reused panel is shown again and re-registered. Its children are not visited
				// and no notify is queued, because its subtree was never torn down.
				panel = protectedPanels.get(node);
				panel.setVisible(true);
				protectedPanels.remove(node);

				panels.put(node, panel);
				node.addTreeNodeListener(this);
				return;
			}

			// New panels are added to the container before their children, and a notify is queued
			// for each. The drag manager is attached only after the whole subtree exists.
			panel = new TreeNodePanel(context, owner, node, editable);
			owner.add(panel);
			panel.addTreeNodePanelListener(owner);
			notifies.add(new AddTreeNodePanelNotify(node));

			panels.put(node, panel);
			node.addTreeNodeListener(this);

			for (int i = 0; i < node.getChildrenCount(); i++) {
				TreeNode child = node.getChild(i);
				add(child, notifies);
			}

			if (editable)
				new NodeDnDManager(owner, panel);
		}

		/**
		 * The node listener is detached first in both branches. A protected node only has its
		 * panel hidden and parked, and its descendants keep their registered panels. Otherwise
		 * children are removed first, then this panel is disposed and a RemoveTreeNodePanelNotify
		 * queued. protectedNodeList must be non-null.
		 */
		public void remove(TreeNode node, ArrayList<TreeNode> protectedNodeList, List<Notify> notifies) {
			if (notifies == null)
				throw new IllegalArgumentException();

			TreeNodePanel panel = getPanel(node);
			if (panel == null)
				return;

			node.removeTreeNodeListener(this);

			if (protectedNodeList.contains(node)) {
				protectedPanels.put(node, panel);
				panel.setVisible(false);

				panels.remove(node);
				return;
			}

			for (int i = 0; i < node.getChildrenCount(); i++) {
				TreeNode child = node.getChild(i);
				remove(child, protectedNodeList, notifies);
			}

			panels.remove(node);
			panel.removeTreeNodePanelListener(owner);
			panel.dispose();
			notifies.add(new RemoveTreeNodePanelNotify(node));
		}

		/**
		 * Protection is kept in a list, so a node added twice needs two removals before its panel
		 * is disposed normally again.
		 */
		public void addProtectedList(TreeNode node) {
			protectedNode.add(node);
		}

		public void addProtectedList(TreeNode[] nodes) {
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				protectedNode.add(node);
			}
		}

		public void removeProtectedList(TreeNode node) {
			protectedNode.remove(node);
		}

		public void removeProtectedList(TreeNode[] nodes) {
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				protectedNode.remove(node);
			}
		}

		/**
		 * Only registered panels are laid out. Hidden protected panels are skipped.
		 */
		public void doLayoutAll() {
			Iterator<TreeNodePanel> it = panels.values().iterator();
			while (it.hasNext()) {
				TreeNodePanel panel = it.next();
				panel.doLayout();
			}
		}

		public void clearCacheOfJS() {
			Iterator<TreeNodePanel> it = panels.values().iterator();
			while (it.hasNext()) {
				TreeNodePanel panel = it.next();
				
				if (panel == null)
					continue;
				
				panel.clearCacheOfJS();
			}
		}

		/**
		 * Action 1 adds the child's panels and action 2 removes them. Any other code only
		 * refreshes the level marker, layout and listeners. The protected list is copied when the
		 * worker is built, so it uses the protection that held when the change was reported.
		 */
		private class ChildChangeWorker
			implements
				Runnable {
			private int action;

			private TreeNode child;
			
			private ArrayList<TreeNode> protectedList;

			@SuppressWarnings("unchecked")
			public ChildChangeWorker(int action, TreeNode child, ArrayList<TreeNode> protectedList) {
				this.action = action;
				this.child = child;
				this.protectedList = (ArrayList<TreeNode>) protectedList.clone();
			}

			@Override
			public void run()  {
				ArrayList<Notify> notifyList = new ArrayList<Notify>();
				
				if (action == 1) {
					 add(child, notifyList);
				} else if (action == 2) {
					 remove(child, protectedList, notifyList);
				}

				// Notifies are processed only after the level marker, layout and structure
				// listeners have seen the new tree.
				levelMarker.updateModel();
				repaintAll();
				listeners.notifyStructureChanged();

				for (Notify notify : notifyList)
					notifyManager.process(notify);
			}
		}

	}

	private class DoLayoutWorker implements Runnable {

		private TreeNode node;

		private boolean resetSelection;

		public DoLayoutWorker(TreeNode node, boolean resetSelection) {
			this.node = node;
			this.resetSelection = resetSelection;
		}

		/**
		 * With resetSelection, every panel is deselected, which needs a model. If the node has no
		 * panel, the method stops there, leaving nothing selected. Otherwise the panel is selected
		 * (when resetting), focus is shown in the level marker, and the panel is laid out and
		 * given keyboard focus.
		 */
		@Override
		public void run() {
			if (resetSelection)
				setSelectedAll(model.getRootNode(), false);

			TreeNodePanel panel = panelManager.getPanel(node);
			if (panel == null) {
				return;
			}

			if (resetSelection)
				panel.setSelected(true);

			levelMarker.updateFocus();
			panel.doLayout();
			panel.requestFocus();
		}

	}

	/**
	 * Queued by TreeNodePanelManager.add for each newly created panel. It is not queued when a
	 * protected panel is reused.
	 */
	public class AddTreeNodePanelNotify extends AbstractTreeNodeNotify {
		public AddTreeNodePanelNotify(TreeNode node) {
			super(node);
		}
	}

	/**
	 * Queued by TreeNodePanelManager.remove for each disposed panel. It is not queued when a
	 * protected panel is only hidden.
	 */
	public class RemoveTreeNodePanelNotify extends AbstractTreeNodeNotify {
		public RemoveTreeNodePanelNotify(TreeNode node) {
			super(node);
		}
	}

	/**
	 * Drop handling for the editor panel as a whole. It never starts a drag itself, and it accepts
	 * a drop only when the transferable offers the tree editor file flavor, answering with an
	 * empty SelectedData.
	 */
	private class EditorDnDManager
		extends
			AbstractDnDManager<TransferableNode> {

		public EditorDnDManager(TreeEditorPanel owner) {
			super(owner, null, owner);
		}

		@Override
		protected TransferableNode getDragSource(DragGestureEvent dge) {
			return null;
		}

		@Override
		protected AbstractDnDManager<TransferableNode>.SelectedData getSelectedData(Object source, Point point,
				Transferable t) {
			if (getTreeEditorFileDataFlavor(t) == null)
				return null;

			return new AbstractDnDManager.SelectedData();
		}
	}

	/**
	 * One instance per node panel, created by TreeNodePanelManager.add when the panel is editable.
	 * Drags start from the panel's control label, and drops are placed relative to that label.
	 */
	private class NodeDnDManager
		extends
			AbstractDnDManager<TransferableNode> {

		private TreeNodePanel currentPanel;

		public NodeDnDManager(TreeEditorPanel owner, TreeNodePanel currentPanel) {
			super(owner, currentPanel.getControlLabel(), currentPanel);
			this.currentPanel = currentPanel;
		}

		/**
		 * Dragging an unselected panel replaces the selection with that panel alone. Dragging a
		 * selected one takes the topmost selected nodes. The link bit is checked first, so a
		 * gesture that allows both link and move is treated as a link.
		 */
		@Override
		protected TransferableNode getDragSource(DragGestureEvent dge) {
			TreeNode[] nodes = TreeEditorPanel.this.getSelectedNodes(SELECTED_ROOT_ONLY);
			if (!currentPanel.isSelected()) {
				TreeEditorPanel.this.setSelectedAll(TreeEditorPanel.this.model.getRootNode(), false);
				currentPanel.setSelected(true);
				nodes = new TreeNode[] { currentPanel.getNode() };
			}

			if (nodes == null) {
				return null;
			}

			System.out.println("From.dragGestureRecognized()\n " + dge + nodes);
			
			if ((dge.getDragAction() & DnDConstants.ACTION_LINK) != 0) {
				TreeEditorPanel.this.setDraggingNodes(nodes, true);
				return new TransferableNode(TreeEditorFrame.getFrame(TreeEditorPanel.this),
						TreeEditorPanel.this.context.getSystemFileManager(), nodes, getPanel().getModel()
								.getDataStore());
			} else if ((dge.getDragAction() & (DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY)) != 0) {
				TreeEditorPanel.this.setDraggingNodes(nodes, false);
				return new TransferableNode(TreeEditorFrame.getFrame(TreeEditorPanel.this),
						TreeEditorPanel.this.context.getSystemFileManager(), nodes, getPanel().getModel()
								.getDataStore());
			} else {
				return null;
			}
		}

		/**
		 * Transferables not accepted for node drag and drop are refused. A position of NONE is
		 * refused unless the drop is for opening a file.
		 */
		@Override
		protected AbstractDnDManager<TransferableNode>.SelectedData getSelectedData(Object source, Point point,
				Transferable t) {
			if (!TransferableNode.isAcceptable(TransferableNode.CONTEXT_DND_NODE, t))
				return null;

			AbstractDnDManager<TransferableNode>.SelectedData selected = getDragPosition(source, point, t);
			if (selected.isOpenFile()) {
				return selected;
			} else if (selected.getPosition() == ControlLabel.NONE) {
				return null;
			} else {
				return selected;
			}
		}

		/**
		 * For an internal drag, a link runs asynchronously in LinkTask, and a move runs at once
		 * with dropComplete reported in finally. The finally block still runs after the link
		 * branch returns, clearing the insert marker and repainting. A drag from outside is passed
		 * to the superclass.
		 */
		@Override
		protected void invokeDrop(DropTargetDropEvent e, AbstractDnDManager<TransferableNode>.SelectedData data) {
			Transferable t = e.getTransferable();
			TreeNode[] dragNodes = TreeEditorPanel.this.getDraggingNodes(t);
			if (dragNodes != null) {
				boolean completed = false;
				try {
					if (TreeEditorPanel.this.draggingNodesAsLink) {
						LinkTask linkTask = new LinkTask(currentPanel, e, dragNodes);
						linkTask.execute();
						return;
					} else {
						completed = moveNode(dragNodes);
					}
				} finally {
					if (!TreeEditorPanel.this.draggingNodesAsLink) { // リンクはLinkTaskが完了させる
						e.dropComplete(completed);
					}
					currentPanel.setInsertPosition(ControlLabel.NONE);
					
					TreeEditorPanel.this.repaint();
				}
			} else {
				super.invokeDrop(e, data);
			}
		}

		@Override
		protected void resetTarget() {
			currentPanel.setInsertPosition(ControlLabel.NONE);
		}

		@Override
		protected void dragDropEnd() {
			TreeEditorPanel.this.setDraggingNodes(null, false);
		}

		private boolean moveNode(TreeNode[] dragNodes) {
			try {
				TreeNode node = currentPanel.getNode();
				// The target and the dragged nodes are protected while DragNodeOp runs. The
				// removals and re-adds it causes then hide and reuse their panels rather than
				// disposing and rebuilding them. The protection is lifted in finally, even when
				// the drop is refused.
				TreeEditorPanel.this.panelManager.addProtectedList(dragNodes);
				TreeEditorPanel.this.panelManager.addProtectedList(node);

				// a node cannot be dropped onto itself or one of its descendants
				for (int i = 0; i < dragNodes.length; i++) {
					TreeNode dragNode = dragNodes[i];
					if (dragNode == node || TreeNodeUtil.searchNode(dragNode, node.hashCode()) != null) {
						return false;
					}
				}

				TreeEditorPanel.this.context.execute(new DragNodeOp(getPanel(), node, dragNodes,
						currentPanel.getInsertPosition()));
				return true;
			} finally {
				if (dragNodes != null) {
					TreeEditorPanel.this.panelManager.removeProtectedList(dragNodes);
					TreeEditorPanel.this.panelManager.removeProtectedList(currentPanel.getNode());
				}
			}
		}

		/**
		 * Left of the control label, a file drop gives an empty SelectedData. Within half a label
		 * width of the label's right edge, on a node panel, it gives RIGHT. Example: label x=10
		 * and width 20 means x from 20 to 40 is RIGHT. Otherwise a node without a parent gets
		 * NONE, and any other node gets UP for y below half the label height and DOWN below that.
		 */
		private AbstractDnDManager<TransferableNode>.SelectedData getDragPosition(Object target, Point pnt,
				Transferable t) {
			if (target == null || pnt == null) {
				throw new IllegalArgumentException();
			}

			// A DropTarget is replaced by its component so the TreeNodePanel check below can
			// match.
			if (target instanceof DropTarget) {
				DropTarget dropTarget = (DropTarget) target;
				target = dropTarget.getComponent();
			}

			ControlLabel label = currentPanel.getControlLabel();

			Dimension size = label.getSize();
			if (pnt.x < label.getX() && getTreeEditorFileDataFlavor(t) != null) {
				return new AbstractDnDManager.SelectedData();
			} else {
				int margin = size.width / 2;

				int right = label.getX() + size.width;
				if (right - margin <= pnt.x && pnt.x <= right + margin
						&& target instanceof TreeNodePanel) {
					return new AbstractDnDManager.SelectedData(currentPanel, ControlLabel.RIGHT);
				}

				if (currentPanel.getNode().getParent() == null) {
					return new AbstractDnDManager.SelectedData(currentPanel, ControlLabel.NONE);
				}

				if (pnt.y < size.height / 2) {
					return new AbstractDnDManager.SelectedData(currentPanel, ControlLabel.UP);
				} else {
					return new AbstractDnDManager.SelectedData(currentPanel, ControlLabel.DOWN);
				}
			}
		}

		/**
		 * Builds the link list for the dragged nodes asynchronously. The drop event is completed
		 * only in finished, which is why invokeDrop does not complete a link drop itself.
		 */
		private class LinkTask
			extends
				AbstractDnDManager<TransferableNode>.AbstractDnDTask {
			private DropTargetDropEvent event;

			private TreeNode[] dragNodes;

			public LinkTask(TreeNodePanel currentPanel, DropTargetDropEvent event,
					TreeNode[] dragNodes) {
				super(currentPanel);

				if (event == null || dragNodes == null)
					throw new IllegalArgumentException();
				this.event = event;
				this.dragNodes = dragNodes;
			}

			@Override
			protected Object getTransferObject() throws IOException, UnsupportedFlavorException {
				List<Link> links = new ArrayList<Link>();

				for (Link link : AbstractDnDManager.getLinkURLs(
						AbstractDnDManager.LINK_TYPE_NODE,
						TreeEditorFrame.getFrame(TreeEditorPanel.this), dragNodes)) {
					links.add(link);
				}

				return links;
			}

			@Override
			protected void finished(boolean completed) {
				event.dropComplete(completed);
			}

		}
	}
}

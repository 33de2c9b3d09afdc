/*
 * Shows a link node as a label with the link icon and thumbnail text read from the data store,
 * opens the link on double-click and keeps the text current when the link target changes. Ancestor
 * events and window focus events all call checkUpdate. It finds the owning frame lazily, compares
 * the resolver's last-modified time with lastUpdateTime and, when that time differs, calls reload.
 * reload builds a new summary, stores it through a SetContentOp and sets the label text.
 * lastUpdateTime starts at -1 and is first set by a double-click open, so nothing is reloaded
 * before the link has been opened once. TextLabelKeyAdapter maps Enter, Tab, Backspace and Delete
 * to node operations, and dispose detaches both listeners.
 */
package jp.drarelor.treeeditor;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.link.LinkImageLabel;
import jp.drarelor.treeeditor.link.LinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.SetContentOp;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * リンクノードのラベル
 */
public class NodeLinkTextLabel extends JLabel
        implements WindowFocusListener, DisposableLabel, AncestorListener, UpdatableContentComponent, FocusableContentComponent {

    private static final long serialVersionUID = 1L;

    // コンテキスト
    private TreeEditorContext context;

    // 親パネル
    private TreeNodePanel ownerPanel;

    // 親のエディターパネル
    private TreeEditorPanel parentPanel;

    // 所有ノード
    private TreeNode node;

    // この行の選択状態
    private SelectionElement currentSelection;

    // 編集可能当否
    private boolean editable;

    // 最終更新時刻
    private long lastUpdateTime;

    // 親エディター
    private TreeEditorFrame ownerFrame;

    /**
     * サムネイルテキストを取得します。
     * @param ds データストア
     * @param node ノード
     * @return テキスト
     */
    public static String getTextFrom(final DataStore ds, final TreeNode node) {
        // Both arguments are required; a node whose content is not LinkedContent fails at the cast
        // below with ClassCastException.
        if ((ds == null) || (node == null)) {
            throw new IllegalArgumentException();
        }

        InputStream in = null;
        try {
            final LinkedContent content = (LinkedContent) node.getContent();
            in = content.getThumbnailInputStream(ds);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line = null;
            final StringBuffer ret = new StringBuffer();
            // readLine drops line terminators, so a multi-line thumbnail is joined with no
            // separator; for example "ab\ncd" becomes "abcd".
            while ((line = reader.readLine()) != null) {
                ret.append(line);
            }
            return ret.toString();
        } catch (IOException e) {
            // Wrapping the IOException in an unchecked exception lets the constructor call this
            // method inside super(...) without a throws clause.
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on failure; only the underlying stream is closed, not the
            // reader.
            TreeNodeDataManager.close(in);
        }
    }

    /**
     * コンストラクタです。
     * @param context コンテキスト
     * @param editorPanel エディターパネル
     */
    public NodeLinkTextLabel(final TreeEditorContext context, final TreeEditorPanel editorPanel, final TreeNodePanel panel, final TreeNode node, final boolean editable) {
        // The text has to be computed inside the super call because that call must be the first
        // statement; it uses editorPanel's data store, while later reads go through
        // panel.getTreeEditorPanel().
        super(getTextFrom(editorPanel.getModel().getDataStore(), node));
        this.context = context;
        this.ownerPanel = panel;
        this.parentPanel = panel.getTreeEditorPanel();
        this.node = node;
        this.currentSelection = null;
        this.editable = editable;
        // -1 marks "no known modification time"; checkUpdate returns early until a double-click
        // open records a real time.
        this.lastUpdateTime = -1;
        // Resolved later in checkUpdate, because the label may not be inside a window yet while it
        // is being built.
        this.ownerFrame = null;

        setIcon(LinkImageLabel.getLinkIcon());

        // ダブルクリックによるオープン
        addMouseListener(new OpenListener());

        // コンポーネント所属パネルの状態監視リスナ設定
        ownerPanel.addAncestorListener(this);
    }

    /**
     * After this, ownerPanel is null, so any later checkUpdate returns at its first test; calling
     * dispose twice does nothing the second time.
     */
    @Override
   	public void dispose() {
    	if (ownerFrame != null) {
            ownerFrame.removeWindowFocusListener(this);
            ownerFrame = null;
    	}

    	if (ownerPanel != null) {
            // コンポーネントの所属状態リスナを解除
            ownerPanel.removeAncestorListener(this);
            ownerPanel = null;
    	}
    }

    @Override
    public boolean isUpdatable(final RichContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        if (content instanceof LinkedContent) {
            return true;
        }
        return false;
    }

    @Override
	public void update(final RichContent content) {
        if (content == null) {
            throw new IllegalArgumentException();
        }

        // The passed content is only checked for null; the text is read again from the data store
        // for this label's own node.
        setText(getTextFrom(parentPanel.getModel().getDataStore(), node));
        repaint();
    }

	/**
	 * Both gaining and losing window focus trigger a check, so switching windows can pick up a
	 * changed link target.
	 */
	@Override
    public void windowGainedFocus(final WindowEvent e) {
        checkUpdate();
	}

	@Override
    public void windowLostFocus(final WindowEvent e) {
        checkUpdate();
	}

    @Override
    public void ancestorAdded(final AncestorEvent event) {
        checkUpdate();
    }

    @Override
    public void ancestorMoved(final AncestorEvent event) {
        checkUpdate();
    }

    @Override
    public void ancestorRemoved(final AncestorEvent event) {
        checkUpdate();
    }

    public TreeEditorKeyAdapter<NodeLinkTextLabel> createKeyAdapter() {
        return new TextLabelKeyAdapter(parentPanel, node, this);
    }

    @Override
    public int getIndentWidth() {
		// Returns 0 when the editor has no panel for this node.
		final TreeNodePanel nodePanel = parentPanel.getPanel(node);
		if (nodePanel == null) {
			return 0;
		}
		return nodePanel.getIndentWidth();
    }

    @Override
    public void paint(final Graphics g) {
        super.paint(g);
        // Painted after the label itself so the selection overlay lies on top; a null selection is
        // passed through to the renderer.
        parentPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
    }

    @Override
    public void setSelection(final SelectionElement sel) {
        currentSelection = sel;
        repaint();
    }

    @Override
    public TreeNode getNode() {
        return node;
    }

    /**
     * This label has no text caret, so both caret positioning calls are ignored.
     */
    @Override
    public void setCaretX(final int cursorX, final int direction) {
        // 処理なし
    }

    @Override
    public void setCaretY(final int cursorY, final int direction) {
        // 処理なし
    }

    @Override
    public TransferableTypeSelector createTypeSelector() {
        return new DefaultTransferableTypeSelector(parentPanel);
    }

    @Override
    public boolean isEditable() {
    	return editable;
    }

    /**
     * Requires ownerFrame to be set, which holds when this is called from checkUpdate; the
     * resolver's factory for this link must be a TextThumbnailFactory or the cast fails.
     */
    public void reload(final long updateTime) throws IOException {
        InputStream thumbIn = null;
        try {
            final RichContent content = node.getContent();
            // instanceof is already false for null, so this test alone would skip both cases.
            if ((content == null) || !(content instanceof LinkedContent)) {
                return;
            }
            final LinkedContent c = (LinkedContent) content;

            final Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
            final TextThumbnailFactory factory = (TextThumbnailFactory)context.getLinkResolverManager().getThumbnailFactory(link);

            final TargetText text = factory.createSummary(context, ownerFrame.getModel(), link, new NullTaskStatus(), true);
            // Encoded as UTF-8 to match the decoding in getTextFrom, so the stored thumbnail reads
            // back as the same text.
            thumbIn = new ByteArrayInputStream(text.getText().getBytes("utf-8"));

            final DataStore dataStore = ownerFrame.getModel().getDataStore();
            final FileManager fileManager = ownerFrame.getContext().getSystemModelContext().getFileManager();

            // The op receives the link's modified time, the current time, the new thumbnail bytes
            // and the summary's validity flag; it runs through the frame context's execute.
            final SetContentOp op = new SetContentOp(node, fileManager, dataStore, new Link(c.getUrl(), c.getAbsoluteUrl()), updateTime, System.currentTimeMillis(), new BufferedInputStream(thumbIn), text.isValid());
            ownerFrame.getContext().execute(op);

            // The label is updated from the summary directly instead of reading the stored
            // thumbnail back.
            setText(text.getText());
        } finally {
            TreeNodeDataManager.close(thumbIn);
        }

	}

	private void checkUpdate() {
        if (ownerPanel == null) {
            return;
        }

        if (ownerFrame == null) {
            // The frame is looked up only until it is found; once ownerFrame is set the focus
            // listener is not added again.
            ownerFrame = TreeEditorFrame.getFrame(ownerPanel);
            if (ownerFrame == null) {
                return;
            }
            ownerFrame.addWindowFocusListener(this);
        }

        // A frame without a tree editor panel is skipped.
        if (ownerFrame.getTreeEditorPanel() == null) {
            return;
        }

        final RichContent content = node.getContent();
        if (content == null) {
            // A link label must always own LinkedContent; any other state is treated as a
            // programming error.
            throw new IllegalStateException();
        }

        if (!(content instanceof LinkedContent)) {
            throw new IllegalStateException();
        }

        final LinkedContent c = (LinkedContent) content;
        final LinkResolver resolver = context.getLinkResolverManager();
        try {
            final Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
            final long updateTime = resolver.getLastModified(context, ownerFrame.getModel(), link, c);
            // Example: a double-click records 1000; a later event sees 1500, sets lastUpdateTime
            // to 1500 and calls reload(1500); the next event sees 1500 again and returns here.
            if (lastUpdateTime < 0) {
                return;
            }
            if (updateTime == lastUpdateTime) {
                return;
            }
            lastUpdateTime = updateTime;	// 読み直せなくても、同じ更新で何度も試さない
            reload(updateTime);
        } catch (IOException e) {
            // IOExceptions from getLastModified or reload are reported in a dialog; lastUpdateTime
            // has already moved on by then.
            ExceptionDialog.showDialogOnEventDispatchThread(e);
        }
    }

	// テキストキーアダプタ
	private class TextLabelKeyAdapter extends TreeEditorKeyAdapter<NodeLinkTextLabel> {
        public TextLabelKeyAdapter(final TreeEditorPanel panel, final TreeNode node, final NodeLinkTextLabel component) {
			super(panel, node, component);
		}

		@Override
		protected int acceptMoving(final int direction) {
			return 0;
		}

		@Override
		protected void doEnter(final boolean withAlt) {
			// Plain Enter creates a node of the same type at index 0 of this node, and only if
			// isAddible allows it; Alt+Enter does nothing here.
			if (!withAlt) {
				final TreeNode node = getNode();
				final TreeEditorPanel panel = getPanel();
				if (!CreateNodeOp.isAddible(node, 0)) {
					return;
				}
				final CreateNodeOp op = new CreateNodeOp(panel, node, 0, node.getNodeType());
				context.execute(op);
			}
		}

		@Override
		protected void doTab(final boolean withShift) {
			final TreeNode node = getNode();
			final TreeEditorPanel panel = getPanel();
			// Tab moves the node right and Shift+Tab moves it left, each only when the matching
			// isMovable check passes.
			if (!withShift) {
				// 右・子ノードへ移動(非選択状態が維持される)
				if (!MoveRightNodeOp.isMovable(node)) {
					return;
				}
				final MoveRightNodeOp op = new MoveRightNodeOp(panel, node);
				context.execute(op);
			} else {
				// 左・親ノードへ移動(非選択状態が維持される)
				if (!MoveLeftNodeOp.isMovable(node)) {
					return;
				}
				final MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);
				context.execute(op);
			}
		}

		@Override
		protected boolean doBackSpace() {
			// Backspace and Delete both remove the whole node, since this label has no editable
			// text.
			return removeNode();
		}

		@Override
		protected boolean doDelete() {
			return removeNode();
		}

		@Override
		protected void doAllDelete() {
			// Stores this node as the copy before removing it, so a full delete acts as a cut.
			final TreeNode[] nodes = new TreeNode[] { node };
			context.setCopyNode(TreeEditorFrame.getFrame(parentPanel), nodes, parentPanel.getModel().getDataStore());
			removeNode();
		}

		@Override
		protected JComponent getComponentRelative(final int direction, final boolean includeChild) {
			final TreeNode node = getNode();
			final TreeEditorPanel panel = getPanel();
			TreeNode retNode = null;
			// Only top and bottom are handled; any other direction yields null.
			if (direction == DIRECTION_TOP) {
				retNode = TreeNodeUtil.movePrevLineNode(node, includeChild);
			} else if (direction == DIRECTION_BOTTOM) {
				retNode = TreeNodeUtil.moveNextLineNode(node, includeChild);
			}

			if (retNode == null) {
				return null;
			}
			// Assumes the editor has a panel for the neighbouring node.
			return (panel.getPanel(retNode)).getContentComponent();
		}

		private boolean removeNode() {
			final TreeNode parent = node.getParent();
			// A node without a parent (the root) is not removed, and false is returned.
			if (parent == null) {
				return false;
			}
			final TreeEditorPanel panel = getPanel();
			// Uses the frame's context, which shadows the label's context field here.
			final TreeEditorContext context = TreeEditorFrame.getFrame(panel).getContext();

			final TreeNode[] nodes = new TreeNode[] { node };
			if (RemoveNodeOp.isRemovable(panel, nodes)) {
				// The caret is moved to the end of the previous line before the op runs, while
				// this node still exists.
				setPreviousEndOfCaret();
				final RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
				context.execute(op);
			}
			// Returns true even when isRemovable refuses, so the key press still counts as
			// handled.
			return true;
		}
	}

	private class OpenListener extends MouseAdapter {
        public OpenListener() {
        }

		@Override
		public void mouseClicked(final MouseEvent event) {
			if (event == null) {
				throw new IllegalArgumentException();
			}

			// Only exact double-clicks open the link; single and triple clicks are ignored.
			if (event.getClickCount() != 2) {
				return;
			}

	        final RichContent content = node.getContent();
	        if (content == null) {
	            throw new IllegalStateException();
	        }

	        if (!(content instanceof LinkedContent)) {
	            throw new IllegalStateException();
	        }

	        final LinkedContent c = (LinkedContent) content;
	        final LinkResolver resolver = context.getLinkResolverManager();
	        try {
                final Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
                // Recording the time before opening arms checkUpdate, so a later change to the
                // target triggers a reload.
                lastUpdateTime = resolver.getLastModified(context, parentPanel.getModel(), link, c);
	            resolver.open(TreeEditorFrame.getFrame(parentPanel), c);
	        } catch (IOException e) {
	            ExceptionDialog.showDialogOnEventDispatchThread(e);
	        }
		}
	}

}

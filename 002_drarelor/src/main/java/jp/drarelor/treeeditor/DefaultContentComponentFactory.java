/*
 * Builds the Swing component that shows and edits one tree node's body or one of its metadata
 * columns, and releases it again. create picks a component from the node's content class: a
 * wrapping text area for nodes without rich content, or a label for image, attachment or linked
 * content. Key handling is attached only when the component is editable, while a click handler
 * that forwards to the enclosing frame is always attached. The two inner text areas turn Enter,
 * Tab, Delete, BackSpace and arrow navigation into tree operations run through the shared context,
 * or into focus moves between a node's body and its metadata columns.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.link.ImageThumbnailFactory;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.op.ChangeMetadataTextOp;
import jp.drarelor.treeeditor.op.ChangeTextOp;
import jp.drarelor.treeeditor.op.CombineNodeOp;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.DivideNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * TreeNodeコンテント表示Componentのデフォルト実装
 */
public class DefaultContentComponentFactory implements ContentComponentFactory {
	/**
	 * Static, so it is shared by every factory instance; each body and metadata text area built
	 * here gets this background.
	 */
	private static Color textAreaBackground = Color.white;
	private TreeEditorContext context;
	private TreeEditorPanel parent;
	/**
	 * One Font object per factory, set on every body and metadata text area that this factory
	 * creates.
	 */
	private Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
	/**
	 * コンストラクタ
	 * @param context		コンテキスト
	 * @param parent		親ツリーエディタパネル
	 */
	public DefaultContentComponentFactory(TreeEditorContext context, TreeEditorPanel parent) {
		this.context = context;
		this.parent = parent;
	}

	@Override
	public JComponent create(TreeNodePanel nodePanel, boolean editable, boolean textEditable) {
	    TreeNode node = nodePanel.getNode();

	    // Nodes with no rich content map to String and get the plain text area; any other content
	    // class must match one of the branches below, or creation fails with
	    // IllegalArgumentException.
	    Class<?> contentType = getContentType(node);
	    // Filled by each branch but attached at the end only when editable, so read-only
	    // components get no key editing.
	    TreeEditorKeyAdapter<?> keyAdapter = null;

	    JComponent contentComp = null;
	    if (contentType.equals(String.class)) {
    		JNodeTextArea textArea = new JNodeTextArea(nodePanel, node, textEditable);
    		textArea.setOpaque(true);
    		textArea.setLineWrap(true);
    		textArea.setBackground(textAreaBackground);
    		textArea.setFont(font);
        	keyAdapter = textArea.createKeyAdapter();

    		contentComp = textArea;
	    } else if (ImageContent.class.isAssignableFrom(contentType)) {
	    	NodeImageLabel label = new NodeImageLabel(context, nodePanel, node, textEditable);
	    	
	    	// keyListenerでイベントを受け取るためにFocusを得られるようにしておく
	    	if (editable) {
	    		label.setRequestFocusEnabled(true);
	    		label.setFocusable(true);
		    	label.setFocusTraversalKeysEnabled(false);
	    	}
		    keyAdapter = label.createKeyAdapter();

        	contentComp = label;
	    } else if (AttachedContent.class.isAssignableFrom(contentType)) {
	    	NodeAttachmentLabel label = new NodeAttachmentLabel(context, nodePanel, node, textEditable);
	    	// keyListenerでイベントを受け取るためにFocusを得られるようにしておく
	    	if (editable) {
	    		label.setRequestFocusEnabled(true);
	    		label.setFocusable(true);
		    	label.setFocusTraversalKeysEnabled(false);
	    	}
		    keyAdapter = label.createKeyAdapter();
        	contentComp = label;
	    } else if (LinkedContent.class.isAssignableFrom(contentType)) {
	    	LinkedContent content = (LinkedContent) node.getContent();
	    	JComponent label = null;
	    	LinkedContent.ThumbnailType thumbType = content.getThumbnailType();
	    	// With no stored thumbnail type, the type is derived from the thumbnail factory
	    	// registered for the link: an image factory gives IMAGE, a text factory gives TEXT,
	    	// and anything else, including a null factory, throws.
	    	if (thumbType == null) {
	    		ThumbnailFactory factory = context.getLinkResolverManager().getThumbnailFactory(new Link(content.getUrl(), content.getAbsoluteUrl()));
	    		if (factory instanceof ImageThumbnailFactory) {
	    			thumbType = LinkedContent.ThumbnailType.IMAGE;
	    		} else if (factory instanceof TextThumbnailFactory){
	    			thumbType = LinkedContent.ThumbnailType.TEXT;
	    		} else {
	    			throw new IllegalArgumentException();
	    		}
	    	}
	    	if (thumbType.equals(LinkedContent.ThumbnailType.IMAGE)) {
	    		NodeLinkImageLabel labelImpl = new NodeLinkImageLabel(context, nodePanel, node, textEditable);
	    		keyAdapter = labelImpl.createKeyAdapter();
	    		label = labelImpl;
	    	} else if (thumbType.equals(LinkedContent.ThumbnailType.TEXT)) {
	    		// Only the text-thumbnail label is given the parent tree editor panel.
	    		NodeLinkTextLabel labelImpl = new NodeLinkTextLabel(context, parent, nodePanel, node, textEditable);
	    		keyAdapter = labelImpl.createKeyAdapter();
	    		label = labelImpl;
	    	} else {
	    		throw new IllegalArgumentException();
	    	}
	    	// Same focus settings as the image and attachment branches, so the label can receive
	    	// key events when editable.
	    	if (editable) {
	    		label.setRequestFocusEnabled(true);
	    		label.setFocusable(true);
		    	label.setFocusTraversalKeysEnabled(false);
	    	}
        	contentComp = label;
	    } else {
	    	throw new IllegalArgumentException();
	    }
	    if (editable) {
	    	contentComp.addKeyListener(keyAdapter);
	    }
	    // Added regardless of editable, so clicks are reported even on read-only components.
	    contentComp.addMouseListener(new MouseHandler(nodePanel));
	    return contentComp;
	}

	@Override
	public JComponent createMetadata(TreeNodePanel nodePanel, int metadataIndex, boolean editable, boolean textEditable) {
		// Unlike create, a null panel is rejected up front; metadataIndex is not range-checked
		// here and goes straight to the node's getMetadata.
		if (nodePanel == null) {
	    	throw new IllegalArgumentException();
	    }
		
		TreeNode node = nodePanel.getNode();
		JMetadataTextArea textArea = new JMetadataTextArea(nodePanel, node, metadataIndex, textEditable);
		textArea.setOpaque(true);
		textArea.setLineWrap(true);
		textArea.setBackground(textAreaBackground);
		textArea.setFont(font);
		if (editable) {
			textArea.addKeyListener(textArea.createKeyAdapter());
		}
		textArea.addMouseListener(new MouseHandler(nodePanel));
		
		return textArea;
	}
	
	@Override
	public void dispose(JComponent comp) {
		// The two checks are independent, so a component of both kinds is disposed through both;
		// any other component is left untouched.
		if (comp instanceof DisposableLabel) {
			DisposableLabel label = (DisposableLabel) comp;
			label.dispose();
		}
		if (comp instanceof ContentTextArea) {
			ContentTextArea area = (ContentTextArea) comp;
			area.dispose();
		}
	}
	
	/**
	 * Null content stands for plain text; otherwise the runtime class of the content decides which
	 * component create builds.
	 */
	private Class<?> getContentType(TreeNode node) {
	    RichContent content = node.getContent();
	    if (content == null) {
	    	// デフォルトStringコンテント
	    	return String.class;
	    }

	    return content.getClass();
	}

	/**
	 * マウスイベント通知処理
	 */
	private class MouseHandler extends MouseAdapter {
		private TreeNodePanel comp;
		public MouseHandler(TreeNodePanel comp) {
			if (comp == null) {
				throw new IllegalArgumentException();
			}
			this.comp = comp;
		}
		@Override
		public void mouseClicked(MouseEvent e) {
			TreeNode node = comp.getNode();
			// When no frame is found for the node panel, the click is dropped without
			// notification.
			TreeEditorFrame frame = TreeEditorFrame.getFrame(comp);
			if (frame == null) {
				return;
			}
			frame.notifyMouseClicked(node, e);
		}
	}
	
	/**
	 * ノード本文編集用TextArea
	 */
	private class JNodeTextArea extends ContentTextArea implements Autoscroll {
		private static final long serialVersionUID = 1L;

		public JNodeTextArea(TreeNodePanel panel, TreeNode targetNode, boolean editable) {
			// The area starts out with the node's current body text.
			super(panel, targetNode, targetNode.getText(), editable);
		}
		
		@Override
		public void propertyChanged(TreeNode source, int prop, Object value) {
			// Other property codes are ignored; the text is reloaded from the node, so changes
			// made outside this area show up here.
			if (prop == 1) {
				// テキスト変更
				
				// ドキュメントの変更通知
				setContentText(getNode().getText());
			}
			
		}
		
		@Override
		public int getIndentWidth() {
			// Looks up the node's panel through the tree editor panel; with no panel the indent is
			// 0.
			TreeNodePanel panel = parent.getPanel(getNode());
			if (panel == null) {
				return 0;
			}
			return panel.getIndentWidth();
		}

		@Override
		protected void doEnter(boolean withAlt) {
			if (!withAlt) {
				// Enter
				TreeNode node = getNode();
				TreeEditorPanel panel = parent;
				// Enter splits the node at the caret; if any precondition fails (cannot add a
				// node, no panel, not dividable in mode 0), Enter does nothing.
				if (!CreateNodeOp.isAddible(node, 0)) {
					return;
				}
				
				TreeNodePanel nodePanel = parent.getPanel(getNode());
				if (nodePanel == null) {
					return;
				}

				int mode = 0;
				if (!DivideNodeOp.isDividable(node, mode)) {
					return;
				}
				// 分割完了までキー操作を無効にする
				setEnableKeyOp(false);
				DivideNodeOp op = new DivideNodeOp(panel, node, mode, getCaretPosition());
				// フォーカスの処理が終わったら再び本体編集可能にする。
				context.addOperationFinishHandler(op, new Operation.OnFinishHandler() {
					@Override
					public void finished(Operation op) {
						if (op == null) {
							throw new IllegalArgumentException();
						}
						setEnableKeyOp(true);
					}
				});
				
				// The finish handler is registered before execute, so it is in place whenever the
				// operation ends and key operations are enabled again.
				context.execute(op);
			} else {
				// ALT-ENTER
				// 改行を挿入
				insertNewLine();
			}
		}

		@Override
		protected void doTab(boolean withShift) {
			TreeNode node = getNode();
			TreeEditorPanel panel = parent;

			// Tab runs MoveRightNodeOp and Shift-Tab runs MoveLeftNodeOp, each only if its
			// isMovable check passes.
			if (!withShift) {
				if (!MoveRightNodeOp.isMovable(node)) {
					return;
				}
				MoveRightNodeOp op = new MoveRightNodeOp(panel, node);
				context.execute(op);
			} else {
				if (!MoveLeftNodeOp.isMovable(node)) {
					return;
				}
				MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);
				context.execute(op);
			}
		}

		@Override
		protected boolean doDelete() {
			// Returning false leaves the key to normal text deletion; returning true means a tree
			// operation consumed it.
			if (getSelectedText() != null) {
				// selectedがある場合、通常のテキスト削除
				return false;
			}
			int length = getDocument().getLength();
			if (getCaretPosition() < length) {
				// 最後でない限り、通常のDelete
				return false;
			}
			TreeNode node = getNode();
			TreeNode parent = node.getParent();
			if (parent == null) {
				// ROOTはCombineしない
				return false;
			}
			TreeEditorPanel panel = getTreeEditorPanel();
			// The context here comes from the frame of the tree editor panel, not from the
			// factory's context field.
			TreeEditorContext context = TreeEditorFrame.getFrame(panel).getContext();
			if (CombineNodeOp.isCombinable(node)) {
				// マージ
				CombineNodeOp op = new CombineNodeOp(panel, node, 0);
				context.execute(op);
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected boolean doBackSpace() {
			if (getSelectedText() != null) {
				// selectedがある場合、通常のテキスト削除
				return false;
			}
			if (getCaretPosition() > 0) {
				// 最初でない限り、通常のBackSpace
				return false;
			}
			TreeNode node = getNode();
			TreeNode parent = node.getParent();
			if (parent == null) {
				// ROOTはCombineしない
				return false;
			}
			TreeEditorPanel panel = getTreeEditorPanel();
			TreeEditorContext context = TreeEditorFrame.getFrame(panel).getContext();
			TreeNode[] nodes = new TreeNode[] { node };
			TreeNode combineTarget = null;
			// Only a previous sibling can be merged into; for the first child (index 0)
			// combineTarget stays null and the code falls through to removal.
			int index = parent.indexOf(node);
			if (index > 0) {
				combineTarget = parent.getChild(index - 1);
			}

			if (combineTarget != null && CombineNodeOp.isCombinable(combineTarget)) {
				// 直前の兄弟とマージ
				CombineNodeOp op = new CombineNodeOp(panel, combineTarget, 1);
				context.execute(op);
				return true;
			} else if (RemoveNodeOp.isRemovable(panel, nodes)) {
				// マージできる兄弟がいない、本文が空の場合、自身を削除
				
				if (node.getText().length() > 0) {
					// 本文が空でない
					return false;
				}
				// Called while this node is still in the tree, before RemoveNodeOp removes it.
				setPreviousEndOfCaret();

				RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
				context.execute(op);
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected JComponent getComponentRelative(int direction, boolean includeChild) {
			TreeNode node = getNode();
			TreeEditorPanel panel = parent;
			
			TreeNode retNode = null;
			// Stays -1 for up and down, which selects the target node's body component; right
			// selects metadata column 0.
			int metadataIndex = -1;
			// 0:上の行, 1:下の行, 2:最初のメタデータ
			if (direction == TreeEditorKeyAdapter.DIRECTION_TOP) {
				retNode = TreeNodeUtil.movePrevLineNode(node, includeChild);
			} else if (direction == TreeEditorKeyAdapter.DIRECTION_BOTTOM) {
				retNode = TreeNodeUtil.moveNextLineNode(node, includeChild);
			} else if (direction == TreeEditorKeyAdapter.DIRECTION_RIGHT) {
				retNode = node;
				
				DocumentStyle style = panel.getModel().getStyle();
				MetadataDef[] defs = style.getMetadataDefs();
				// With no metadata columns in the document style, there is nothing to move to on
				// the right.
				if (defs.length == 0) {
					return null;
				}
				metadataIndex = 0;
			}

			if (retNode == null) {
				return null;
			}
			if (metadataIndex < 0) {
				return panel.getPanel(retNode).getContentComponent();
			} else {
				return panel.getPanel(retNode).getMetadataComponent(metadataIndex);
			}
		}

		@Override
		protected void notifyValueChanged(String newValue, int newPosition, String oldValue, int oldPosition) {
			TreeNode targetNode = getNode();
			// Each text change becomes a ChangeTextOp carrying both the new and old text and caret
			// positions, run through the factory's context.
			ChangeTextOp op = new ChangeTextOp(parent, targetNode, newValue, newPosition, oldValue, oldPosition);
			context.execute(op);
		}
	}
	
	/**
	 * ノードメタデータ編集用TextArea
	 */
	private class JMetadataTextArea extends ContentTextArea implements Autoscroll {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Paste handler for metadata areas: it only ever offers plain strings, and the owning area
		 * becomes the paste target once selectType has run; until then getPasteTextArea returns
		 * null.
		 */
		private class SelectorImpl implements TransferableTypeSelector {
			private ContentTextArea owner;
			private JTextArea targetTextArea;
			
			public SelectorImpl(ContentTextArea owner) {
				if (owner == null) {
					throw new IllegalArgumentException();
				}
				
				this.owner = owner;
				this.targetTextArea = null;
			}

			@Override
			public TransferableFinder selectType(Transferable trans) {
				if (trans == null) {
					throw new IllegalArgumentException();
				}
				
				// TextArea用のペースト
				// 入力の型は文字列のみ
				targetTextArea = owner;
				return new FlavorTransferableFinder(new DataFlavor[] { DataFlavor.stringFlavor });
			}

			@Override
			public JTextArea getPasteTextArea() {
				return targetTextArea;
			}
		}

		public JMetadataTextArea(TreeNodePanel panel, TreeNode targetNode, int metadataIndex, boolean editable) {
			// The starting text is that of the metadata at metadataIndex on the target node.
			super(panel, targetNode, targetNode.getMetadata(metadataIndex).getText(), editable);
			this.metadataIndex = metadataIndex;
		}
		
		@Override
		public void metadataRemoved(TreeNode source, Metadata metadata) {
			super.metadataRemoved(source, metadata);
			// After a removal the same index is read again, so the area shows whatever metadata
			// now sits at its column.
			setContentText(getNode().getMetadata(metadataIndex).getText());
		}

		@Override
		public TransferableTypeSelector createTypeSelector() {
			return new SelectorImpl(this);
		}

		@Override
		public void metadataChanged(TreeNode source, Metadata metadata) {
			// Each metadata event reloads the text for this area's column from the node, rather
			// than using the metadata passed in.
			setContentText(getNode().getMetadata(metadataIndex).getText());
		}
		
		@Override
		public void metadataAdded(TreeNode source, Metadata metadata) {
			setContentText(getNode().getMetadata(metadataIndex).getText());
		}
		
		@Override
		public void metadatasUpdated(TreeNode source) {
			setContentText(getNode().getMetadata(metadataIndex).getText());
		}
		
		@Override
		public int getIndentWidth() {
			TreeNodePanel panel = parent.getPanel(getNode());
			if (panel == null) {
				return 0;
			}
			// The indent comes from the node panel's width for this particular metadata column.
			return panel.getIndentWidth(metadataIndex);
		}
		
		@Override
		protected void doEnter(boolean withAlt) {
			if (!withAlt) {
				// 次の行の同じメタデータへフォーカスを移動
				TreeNode node = TreeNodeUtil.moveNextLineNode(getNode());
				if (node == null) {
					return;
				}
				TreeEditorPanel panel = parent;
				TreeNodePanel nodePanel = panel.getPanel(node);
				if (nodePanel == null) {
					return;
				}
				JComponent comp = nodePanel.getMetadataComponent(metadataIndex);
				if (comp == null) {
					return;
				}
				// The target node is marked focused before the caret is placed; components that
				// are not FocusableContentComponent just get requestFocus.
				panel.setFocusedNode(node, true);
				if (!(comp instanceof FocusableContentComponent)) {
					comp.requestFocus();
					return;
				}
				
				FocusableContentComponent fcomp = (FocusableContentComponent) comp;
				fcomp.setCaretX(0, TreeEditorKeyAdapter.DIRECTION_TOP);
			} else {
				insertNewLine();
			}
		}

		@Override
		protected void doTab(boolean withShift) {
			// 2:次のメタデータ, 3:前のメタデータ
			int direction = TreeEditorKeyAdapter.DIRECTION_RIGHT;
			if (withShift) {
				direction = TreeEditorKeyAdapter.DIRECTION_LEFT;
			}
			JComponent comp = getComponentRelative(direction, true);
			if (comp == null) {
				return;
			}
			if (!(comp instanceof FocusableContentComponent)) {
				comp.requestFocus();
				return;
			}
			FocusableContentComponent fcomp = (FocusableContentComponent) comp;
			fcomp.setCaretY(0, TreeEditorKeyAdapter.DIRECTION_TOP);
		}

		@Override
		protected boolean doDelete() {
			// Delete and BackSpace never trigger tree operations in metadata areas; returning
			// false leaves them as plain text edits.
			return false;
		}

		@Override
		protected boolean doBackSpace() {
			return false;
		}
 
		@Override
		protected JComponent getComponentRelative(int direction, boolean includeChild) {
			TreeNode node = getNode();
			TreeEditorPanel panel = parent;
			
			TreeNode retNode = null;
			// This local shadows the field: up and down keep the current column, while left and
			// right shift it by one.
			int metadataIndex = -1;
			if (direction == TreeEditorKeyAdapter.DIRECTION_TOP) {
				retNode = TreeNodeUtil.movePrevLineNode(node, includeChild);
				metadataIndex = this.metadataIndex;
			} else if (direction == TreeEditorKeyAdapter.DIRECTION_BOTTOM) {
				retNode = TreeNodeUtil.moveNextLineNode(node, includeChild);
				metadataIndex = this.metadataIndex;
			} else if (direction == TreeEditorKeyAdapter.DIRECTION_LEFT) {
				retNode = node;
				int index = getColumnIndex();
				if (index < 0) {
					return null;
				}
				// From column 0 this gives -1, which selects the node's body component below.
				metadataIndex = index - 1;
			} else if (direction == TreeEditorKeyAdapter.DIRECTION_RIGHT) {
				retNode = node;
				int index = getColumnIndex();
				if (index < 0) {
					return null;
				}
				DocumentStyle style = panel.getModel().getStyle();
				MetadataDef[] defs = style.getMetadataDefs();
				// With n columns the last index is n - 1, so Right from there returns null; for
				// example, with 3 columns, index 2 stops.
				if (index >= defs.length - 1) {
					return null;
				}
				metadataIndex = index + 1;
			}

			if (retNode == null) {
				return null;
			}
			if (metadataIndex < 0) {
				return panel.getPanel(retNode).getContentComponent();
			} else {
				return panel.getPanel(retNode).getMetadataComponent(metadataIndex);
			}
		}

		@Override
		protected void notifyValueChanged(String newValue, int newPosition, String oldValue, int oldPosition) {
			TreeNode targetNode = getNode();
			// Each text edit becomes a ChangeMetadataTextOp for this column, executed through the
			// factory's context.
			ChangeMetadataTextOp op = new ChangeMetadataTextOp(parent, targetNode, this.metadataIndex, newValue, newPosition, oldValue, oldPosition);
			context.execute(op);
		}
		
		private int getColumnIndex() {
			return this.metadataIndex;
		}
		
		/**
		 * メタデータのインデックス
		 */
		private int metadataIndex;
	}
}

/*
 * Decides how content pasted into the tree editor panel is read. selectType opens a dialog listing
 * the types the transferable offers, plus a text or plain paste choice and a cancel choice. A
 * cancelled or closed dialog yields null, a link-type choice yields a finder that collects links,
 * and every other path falls back to the default node flavors. No text area is ever returned as
 * the paste target.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.io.Link;

public class DefaultTransferableTypeSelector implements TransferableTypeSelector {
	private TreeEditorPanel owner;
	
	public DefaultTransferableTypeSelector(TreeEditorPanel owner) {
		if (owner == null) {
			throw new IllegalArgumentException();
		}
		
		this.owner = owner;
	}
	
	@Override
	public JTextComponent getPasteTextArea() {
		// 常に挿入領域を持たない。
		return null;
	}

	@Override
	public TransferableFinder selectType(Transferable trans)
			throws IOException, UnsupportedFlavorException {
		// TreeEditor用ペースト
		// リンク型の場合、TreeNodeに追加することも可能

		// ドロップされた内容を選択
		TreeEditorFrame frame = TreeEditorFrame.getFrame(owner);
		TypeSelectionDialog dialog = new TypeSelectionDialog(frame, "貼り付け形式の選択", "貼り付け形式を選択してください。");

		// When prepareSelectionDialog returns false, no dialog is shown and the default node
		// flavors are used directly.
		if (AbstractDnDManager.prepareSelectionDialog(dialog, trans, true, frame.getContext().getLinkResolverManager())) {
			if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				dialog.addItem("テキストとして貼り付け(T)", 'T', ContentTextArea.TYPE_DEFAULT);
			} else {
				dialog.addItem("貼り付け(E)", 'E', ContentTextArea.TYPE_DEFAULT);
			}
			dialog.addItem("キャンセル(C)", 'C', ContentTextArea.TYPE_CANCELED);
			Integer selected = dialog.showDialog();
			if (selected == null) {
				return null;
			}
			if (selected.intValue() == ContentTextArea.TYPE_CANCELED) {
				return null;
			}

			// A non-link choice such as TYPE_DEFAULT falls through to the default flavors at the
			// end.
			if (AbstractDnDManager.isLinkType(selected)) {
				// ペーストした内容がリンクの場合
				return new TransferableFinder() {
					@Override
					public Object findFrom(Transferable trans)
							throws IOException, UnsupportedFlavorException {
						if (trans == null) {
							throw new IllegalArgumentException();
						}

						List<Link> links = new ArrayList<Link>();
						// Links are gathered only when findFrom runs, for the chosen type and the
						// frame of the owner panel.
						for (Link link : AbstractDnDManager.getLinkURLs(selected, TreeEditorFrame.getFrame(owner), trans)) {
							links.add(link);
						}
						
						return links;
					}
				};
			}
		}

		// その他のデータフレーバー
		return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
	}

}

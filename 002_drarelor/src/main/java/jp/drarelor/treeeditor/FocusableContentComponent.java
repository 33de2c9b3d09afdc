/*
 * Content component that key navigation can move focus into. It exposes its node, editability and
 * indent, places the caret from an x or y position with a direction, takes a selection, and
 * supplies a transfer type selector.
 */
package jp.drarelor.treeeditor;

/**
 * キーでフォーカスを移せる内容コンポーネントです。
 * direction は TreeEditorKeyAdapter.DIRECTION_TOP(0) / DIRECTION_BOTTOM(1) です。
 */
public interface FocusableContentComponent {

	public boolean isEditable();

	public TreeNode getNode();

	public int getIndentWidth();

	public void setCaretX(int cursorX, int direction);

	public void setCaretY(int cursorY, int direction);

	public void setSelection(SelectionElement selection);

	public TransferableTypeSelector createTypeSelector();
}

/*
 * Makes a copy of the default style with three changes and applies it to a model through
 * ChangeStyleOp run by an OperationList. It then checks each value before and after a single undo.
 */
package jp.drarelor.treeeditor.action;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

import junit.framework.TestCase;

/**
 * スタイル設定の結果を StyleSettingActionListener と同じ形で適用し、取り消す検査です。
 */
public class StyleChangeTest extends TestCase {

	public void testStyleChangeAppliedAndUndone() {
		DocumentStyle style = DocumentStyle.getDefault();
		TreeEditorModel model = new TreeEditorModel(new TreeNode("root"), style, null);

		// Editing a copy leaves the model's style untouched until the op runs.
		DocumentStyle newStyle = style.copy();
		boolean odd = style.isChangeOddColor();
		newStyle.setChangeOddColor(!odd);
		newStyle.setCheckBoxVisible(false);
		// Node style 1 is the one that getFont(1.0, 1) reads in the checks below.
		newStyle.getNodeStyles().get(1).setFontSize(20);

		OperationList ops = new OperationList();
		ops.execute(new ChangeStyleOp(model, newStyle));

		assertEquals(!odd, model.getStyle().isChangeOddColor());
		assertFalse(model.getStyle().isCheckBoxVisible());
		assertEquals(20, model.getStyle().getFont(1.0, 1).getSize());

		ops.undo();

		assertEquals(odd, model.getStyle().isChangeOddColor());
		assertTrue(model.getStyle().isCheckBoxVisible());
		// After undo, the size is back to 12, the default style's value.
		assertEquals(12, model.getStyle().getFont(1.0, 1).getSize());
	}
}

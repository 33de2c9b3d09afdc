/*
 * Opens the style dialog for the frame's model and, unless it is cancelled, applies the returned
 * style as a ChangeStyleOp through the context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

/**
 * [編集]-[スタイルの設定] のアクションリスナです。
 * ダイアログで編集したスタイルを取り消しのできる操作として適用します。
 */
public class StyleSettingActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a model there is nothing to style, so no dialog is shown.
		if (parent.getModel() == null)
			return;

		try {
			StyleSettingDialog dialog = new StyleSettingDialog(parent, context);
			DocumentStyle style = dialog.showDialog();
			dialog.dispose();
			// A null style means the user cancelled; the dialog is disposed before this check in
			// either case.
			if (style == null)
				return;

			context.execute(new ChangeStyleOp(parent.getModel(), style));
		} catch (InterruptedException ex) {
			// An interrupted dialog is reported in an error dialog and no style is applied.
			new ExceptionDialog(ex).show();
		}
	}
}

/*
 * Undoable replacement of the model's document style, done by copying values into the style object
 * the model already holds rather than swapping in another object.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * 文書スタイルの変更です。モデルのスタイルに上書きコピーするので、スタイルのリスナに通知されます。
 */
public class ChangeStyleOp extends AbstractOp {

    private TreeEditorModel model;

    private DocumentStyle newStyle;

    private DocumentStyle oldStyle;

    public ChangeStyleOp(TreeEditorModel model, DocumentStyle newStyle) {
        if (model == null || newStyle == null)
            throw new IllegalArgumentException();
        this.model = model;
        // Copied here so later edits to the caller's object do not change what this op applies.
        this.newStyle = newStyle.copy();
    }

    @Override
    protected void run(boolean redo) {
        // The current style is saved on every run, including redo, so revert returns to the state
        // just before the latest run.
        oldStyle = model.getStyle().copy();
        DocumentStyle.copy(newStyle, model.getStyle());
    }

    @Override
    protected void revert() {
        DocumentStyle.copy(oldStyle, model.getStyle());
    }
}

/*
 * Script view of the per-level font settings in the document style, where level indexes the
 * style's node style list from 0 to getLength() - 1. Reads go to the model's current style; each
 * setter copies the style, edits the chosen level in the copy and runs a ChangeStyleOp through the
 * owner, so the change can be undone.
 */
package jp.drarelor.treeeditor.js.model;

import java.util.function.Consumer;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.NodeStyle;
import jp.drarelor.treeeditor.js.JSDocument;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

/**
 * The font of each level of the document. Changes are undoable.
 */
public class JSNodeStyles {
    private JSDocument owner;
    private TreeEditorModel model;

    public JSNodeStyles(JSDocument owner, TreeEditorModel model) {
        if (owner == null || model == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.model = model;
    }

    public int getLength() {
        // Counted from the current style on every call, so it follows undo and other style
        // changes.
        return model.getStyle().getNodeStyles().size();
    }

    public String getFontName(int level) {
        return get(level).getFontName();
    }

    public void setFontName(int level, final String name) {
        change(level, s -> s.setFontName(name));
    }

    public int getFontSize(int level) {
        return get(level).getFontSize();
    }

    public void setFontSize(int level, final int size) {
        change(level, s -> s.setFontSize(size));
    }

    public int getFontStyle(int level) {
        return get(level).getFontStyle();
    }

    public void setFontStyle(int level, final int style) {
        change(level, s -> s.setFontStyle(style));
    }

    private NodeStyle get(int level) {
        return model.getStyle().getNodeStyles().get(level);
    }

    /** Changes a copy of the style (its node styles are copied too) and applies it through an op. */
    private void change(int level, Consumer<NodeStyle> edit) {
        DocumentStyle newStyle = model.getStyle().copy();
        // The edit touches only the copy; the model keeps its style until the op executes.
        edit.accept(newStyle.getNodeStyles().get(level));
        owner.getOwnerOp().executeAndAddOperation(new ChangeStyleOp(model, newStyle));
    }
}

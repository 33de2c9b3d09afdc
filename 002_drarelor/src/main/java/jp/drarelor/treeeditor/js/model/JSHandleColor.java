/*
 * Script view of the five colours of one kind of handle, where subclasses choose which HandleColor
 * of a DocumentStyle is read and replaced. Getters read the model's current style on each call.
 * Each setter builds a copied style holding a new HandleColor with the one colour changed, then
 * applies it as a ChangeStyleOp through the owner so it can be undone.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;
import java.util.function.Consumer;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.JSDocument;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

/**
 * The colours of a kind of handle. Changes are undoable.
 */
public abstract class JSHandleColor {
    private JSDocument owner;
    private TreeEditorModel model;

    protected JSHandleColor(JSDocument owner, TreeEditorModel model) {
        if (owner == null || model == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.model = model;
    }

    protected abstract HandleColor getColor(DocumentStyle style);

    protected abstract void setColor(DocumentStyle style, HandleColor color);

    public Color getBackground1() {
        return getColor(model.getStyle()).getBackground1();
    }

    /**
     * Each setter call yields its own ChangeStyleOp, so setting two colours executes two
     * operations.
     */
    public void setBackground1(final Color c) {
        change(h -> h.setBackground1(c));
    }

    public Color getBackground2() {
        return getColor(model.getStyle()).getBackground2();
    }

    public void setBackground2(final Color c) {
        change(h -> h.setBackground2(c));
    }

    public Color getBorder() {
        return getColor(model.getStyle()).getBorder();
    }

    public void setBorder(final Color c) {
        change(h -> h.setBorder(c));
    }

    public Color getFaceHighlight() {
        return getColor(model.getStyle()).getFaceHighlight();
    }

    public void setFaceHighlight(final Color c) {
        change(h -> h.setFaceHighlight(c));
    }

    public Color getFaceShadow() {
        return getColor(model.getStyle()).getFaceShadow();
    }

    public void setFaceShadow(final Color c) {
        change(h -> h.setFaceShadow(c));
    }

    /** DocumentStyle.copy shares the HandleColor, so a new one is made. */
    private void change(Consumer<HandleColor> edit) {
        DocumentStyle newStyle = model.getStyle().copy();
        HandleColor old = getColor(newStyle);
        // Editing the shared HandleColor in place would also change the model's current style
        // before the op runs, leaving no difference for undo to restore.
        HandleColor color = new HandleColor();
        color.setBackground1(old.getBackground1());
        color.setBackground2(old.getBackground2());
        color.setBorder(old.getBorder());
        color.setFaceHighlight(old.getFaceHighlight());
        color.setFaceShadow(old.getFaceShadow());
        edit.accept(color);
        // The new HandleColor replaces the shared one only in the copied style.
        setColor(newStyle, color);
        owner.getOwnerOp().executeAndAddOperation(new ChangeStyleOp(model, newStyle));
    }
}

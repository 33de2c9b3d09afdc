/*
 * Exposes the name, width, visibility and editable flag of one metadata column definition of a
 * document style to scripts.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.JSDocument;

/**
 * The definition of one metadata column of the document (read-only).
 */
public class JSColumnHeader {
    private MetadataDef def;

    public JSColumnHeader(JSDocument owner, DocumentStyle style, int index) {
        if (owner == null || style == null)
            throw new IllegalArgumentException();
        // The definition is looked up once here; an index outside the style's array throws
        // ArrayIndexOutOfBoundsException at construction.
        this.def = style.getMetadataDefs()[index];
    }

    public String getName() {
        return def.getName();
    }

    public int getWidth() {
        return def.getWidth();
    }

    public boolean isVisible() {
        return def.isVisible();
    }

    public boolean isTextEditable() {
        return def.isTextEditable();
    }
}

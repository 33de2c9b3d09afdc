/*
 * Binds the handle colour getters and setters to the topic handle colour of a DocumentStyle,
 * reading it from and writing it into the style passed in.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.JSDocument;

public class JSTopicHandleColor extends JSHandleColor {
    public JSTopicHandleColor(JSDocument owner, TreeEditorModel model) {
        super(owner, model);
    }

    @Override
    protected HandleColor getColor(DocumentStyle style) {
        return style.getTopicHandleColor();
    }

    @Override
    protected void setColor(DocumentStyle style, HandleColor color) {
        style.setTopicHandleColor(color);
    }
}

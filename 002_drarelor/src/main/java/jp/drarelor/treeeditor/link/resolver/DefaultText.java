/*
 * Carries a non-null summary text and its validity flag for TargetText; underline and colour are
 * only stored, and URLLinkResolver sets them to true and blue for web links.
 */
package jp.drarelor.treeeditor.link.resolver;

import java.awt.Color;

import jp.drarelor.treeeditor.link.TargetText;

/** 要約テキスト. 下線と色は表示の希望（保存されるのはテキストだけ）。 */
public class DefaultText implements TargetText {

    private String text;
    private boolean valid;
    private boolean underline;
    private Color color;

    /**
     * A null text is rejected here, so getText never returns null.
     */
    public DefaultText(String text, boolean valid) {
        if (text == null)
            throw new IllegalArgumentException();
        this.text = text;
        this.valid = valid;
    }

    public String getText() {
        return text;
    }

    public boolean isValid() {
        return valid;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}

/*
 * An event whose type is any non-null string given at construction, with no other data.
 */
package jp.drarelor.treeeditor.js;

public class DefaultJSEvent extends AbstractJSEvent {
    private String type;

    public DefaultJSEvent(String type) {
        if (type == null)
            throw new IllegalArgumentException();
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }
}

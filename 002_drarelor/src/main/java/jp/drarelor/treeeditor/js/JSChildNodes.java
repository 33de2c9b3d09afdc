/*
 * Exposes a list to scripts as a Rhino object: subclasses supply getLength and item, and reads of
 * numeric properties, length and an item function are answered from them. Indexes outside
 * 0..length-1 count as not found, so scripts see undefined for [i] and null for item(i).
 */
package jp.drarelor.treeeditor.js;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A DOM-like NodeList for scripts: <code>length</code>, <code>item(i)</code> and <code>[i]</code>.
 */
public abstract class JSChildNodes<T> extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    public JSChildNodes(Scriptable scope) {
        super(scope, ScriptableObject.getObjectPrototype(scope));
    }

    protected abstract int getLength();

    protected abstract T item(int index);

    @Override
    public String getClassName() {
        return "NodeList";
    }

    @Override
    public boolean has(int index, Scriptable start) {
        return index >= 0 && index < getLength();
    }

    @Override
    public Object get(int index, Scriptable start) {
        if (!has(index, start))
            return NOT_FOUND;
        // Each element is wrapped for the script in the scope this object was created under.
        return Context.javaToJS(item(index), getParentScope());
    }

    @Override
    public Object get(String name, Scriptable start) {
        if ("length".equals(name))
            return Integer.valueOf(getLength());
        if ("item".equals(name)) {
            return new BaseFunction() {
                private static final long serialVersionUID = 1L;

                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    // With no argument it reads index 0, and a fractional index is truncated, so
                    // item(1.7) reads index 1.
                    int i = args.length == 0 ? 0 : (int)Context.toNumber(args[0]);
                    Object o = JSChildNodes.this.get(i, JSChildNodes.this);
                    return o == NOT_FOUND ? null : o;
                }
            };
        }
        return super.get(name, start);
    }
}

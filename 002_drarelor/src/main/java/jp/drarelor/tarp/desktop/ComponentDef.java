/*
 * Wraps a non-null class for a component entry, which ComponentMaker registers by id in a
 * ComponentManager.
 */
package jp.drarelor.tarp.desktop;

/**
 * コンポーネント項目の定義です。クラスはインジェクタで生成されます。
 */
public class ComponentDef {

    private Class<?> component;

    /**
     * Rejects null, so getComponent never returns null.
     */
    public ComponentDef(Class<?> component) {
        if (component == null)
            throw new IllegalArgumentException();
        this.component = component;
    }

    public Class<?> getComponent() {
        return component;
    }
}

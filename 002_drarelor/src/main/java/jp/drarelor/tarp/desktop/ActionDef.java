/*
 * Describes one action's label, key binding, icon, tooltip and listener class; ComponentMaker
 * builds these from the definition XML and registers them in an ActionManager by id.
 */
package jp.drarelor.tarp.desktop;

import com.google.inject.Injector;

import java.awt.event.ActionListener;

/**
 * アクションの定義です。テキスト, キー, 修飾キー, アイコン, ツールチップ, リスナのクラスを持ちます。
 */
public class ActionDef extends ItemDef {

    private String text;
    /**
     * Key code and modifier mask as ComponentMaker takes them from a parsed KeyStroke; both stay 0
     * when the definition has no key.
     */
    private int key;
    private int modifier;
    private String icon;
    private String toolTips;
    /**
     * Kept as a class rather than an instance, so a listener exists only once getActionListener
     * asks the given injector for one.
     */
    private Class<?> listener;

    /**
     * @param key 仮想キーコード (0: なし)
     * @param listener ActionListenerのクラス (null: なし)
     */
    public ActionDef(String text, int key, int modifier, String icon, String toolTips, Class<?> listener) {
        if (text == null)
            throw new IllegalArgumentException();
        this.text = text;
        this.key = key;
        this.modifier = modifier;
        this.icon = icon;
        this.toolTips = toolTips;
        this.listener = listener;
    }

    /**
     * リスナをインジェクタで生成します (@Inject のセッタが呼ばれます)。
     */
    public ActionListener getActionListener(Injector injector) {
        if (listener == null)
            return null;
        // Each call asks the injector for an instance, so whether it is new or shared depends on
        // the injector's bindings; a class that is not an ActionListener fails here with
        // ClassCastException.
        return (ActionListener) injector.getInstance(listener);
    }

    public String getText() {
        return text;
    }

    public int getKey() {
        return key;
    }

    public int getModifier() {
        return modifier;
    }

    public String getIcon() {
        return icon;
    }

    public String getToolTips() {
        return toolTips;
    }
}

/*
 * Ordered list of item definitions for a submenu that rejects null entries; text, icon and tooltip
 * are null unless a subclass supplies them.
 */
package jp.drarelor.tarp.desktop;

import java.util.ArrayList;

/**
 * 項目定義の並び (サブメニュー) です。表題などはサブクラスが与えます。
 */
public class ContainerDef extends ItemDef {

    private ArrayList<ItemDef> items = new ArrayList<ItemDef>();

    public void add(ItemDef item) {
        if (item == null)
            throw new IllegalArgumentException();
        items.add(item);
    }

    public void remove(ItemDef item) {
        // Removes the first entry equal to item; an item not in the list is ignored.
        items.remove(item);
    }

    public int size() {
        return items.size();
    }

    public ItemDef get(int index) {
        return items.get(index);
    }

    public String getText() {
        return null;
    }

    public String getIcon() {
        return null;
    }

    public String getToolTips() {
        return null;
    }
}

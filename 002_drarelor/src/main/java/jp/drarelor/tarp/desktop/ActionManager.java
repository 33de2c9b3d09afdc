/*
 * Maps action ids to their ActionDef; ComponentMaker fills it while reading the definition file.
 */
package jp.drarelor.tarp.desktop;

import java.util.HashMap;

/**
 * IDからアクション定義を引きます。
 */
public class ActionManager {

    private HashMap<String, ActionDef> defs = new HashMap<String, ActionDef>();

    public void put(String id, ActionDef def) {
        if (id == null || def == null)
            throw new IllegalArgumentException();
        // A repeated id replaces the earlier definition, so the last one read wins.
        defs.put(id, def);
    }

    /**
     * @return 定義, 無ければnull
     */
    public ActionDef get(String id) {
        return defs.get(id);
    }
}

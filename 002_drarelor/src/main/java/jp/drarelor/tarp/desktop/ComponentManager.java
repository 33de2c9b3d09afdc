/*
 * Maps component ids to the ComponentDef entries that ComponentMaker registers while reading
 * definitions.
 */
package jp.drarelor.tarp.desktop;

import java.util.HashMap;

/**
 * IDからコンポーネント定義を引きます。
 */
public class ComponentManager {

    private HashMap<String, ComponentDef> defs = new HashMap<String, ComponentDef>();

    public void put(String id, ComponentDef def) {
        if (id == null || def == null)
            throw new IllegalArgumentException();
        // Registering an id again replaces the earlier definition.
        defs.put(id, def);
    }

    /**
     * @return 定義, 無ければnull
     */
    public ComponentDef get(String id) {
        return defs.get(id);
    }
}

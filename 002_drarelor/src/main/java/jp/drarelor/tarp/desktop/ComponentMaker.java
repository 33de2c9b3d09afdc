/*
 * Reads a widget definition XML from the class path once, in the constructor, then builds Swing
 * menu bars, tool bars and popup menus by id on demand. Parsing goes through DefReader, which
 * stores actions and components in the managers shared with WidgetMaker and records menu bars,
 * tool bars and popups as ordered lists of item ids, with null marking a separator. Each create
 * method looks its list up by id, throws IllegalArgumentException for an unknown id, and hands
 * each item id to the WidgetMaker methods that build the item.
 */
package jp.drarelor.tarp.desktop;

import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.xml.parsers.ParserConfigurationException;

import jp.drarelor.common.xml.ElementDeserializer;
import jp.drarelor.common.xml.EmptyElementDeserializer;
import jp.drarelor.common.xml.XMLDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 定義ファイル (XML) からメニューバー, ツールバー, ポップアップメニューを作ります。
 * 定義は id で引くアクション (action) とコンポーネント (component), それらの id を並べた
 * menubar (menu の並び), toolbar, popup から成ります。separator は区切り線です。
 */
public class ComponentMaker extends WidgetMaker {

    /** 定義ファイルのクラスパス上の場所です。 */
    private static final String DEFINITION = "jp/drarelor/treeeditor/widgets.xml";

    /**
     * The same instances are also passed to the superclass constructor, so the parser and
     * WidgetMaker share one set of definitions.
     */
    private ActionManager actionManager;
    private ComponentManager componentManager;
    // 区切り線は null
    private HashMap<String, LinkedHashMap<String, ArrayList<String>>> menuBars =
        new HashMap<String, LinkedHashMap<String, ArrayList<String>>>();
    /**
     * Tool bar and popup ids map to their item ids in file order; null entries are separators.
     */
    private HashMap<String, ArrayList<String>> toolBars = new HashMap<String, ArrayList<String>>();
    private HashMap<String, ArrayList<String>> popups = new HashMap<String, ArrayList<String>>();

    /**
     * Builds fresh managers, so each ComponentMaker parses the definition file again and keeps its
     * own definitions.
     */
    public ComponentMaker() {
        this(new ActionManager(), new ComponentManager());
    }

    private ComponentMaker(ActionManager actionManager, ComponentManager componentManager) {
        // Java requires the superclass call first, so the managers are handed over while still
        // empty and are filled by the parse below.
        super(isWindows() ? WINDOWS : PLASTICXP, actionManager, componentManager);
        this.actionManager = actionManager;
        this.componentManager = componentManager;
        // The class loader resolves the path relative to the class path root, which is why it has
        // no leading slash.
        InputStream in = ComponentMaker.class.getClassLoader().getResourceAsStream(DEFINITION);
        if (in == null)
            throw new IllegalStateException("定義が見つかりません: " + DEFINITION);
        try {
            // The root reader has no name or lists of its own; nested readers are created as
            // container elements are met.
            new XMLDeserializer().deserialize(in, new DefReader(null, null, null));
        } catch (SAXException | IOException | ParserConfigurationException e) {
            // Any parse or read failure, including a SAXException for a bad key or a missing
            // class, ends construction.
            throw new IllegalStateException("定義が読めません: " + DEFINITION, e);
        } finally {
            try {
                // A failure on close is ignored, since the definitions are already read or
                // construction is already failing.
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public JMenuBar createMenuBar(String id) {
        JMenuBar bar = createMenuBar();
        // LinkedHashMap keeps menus in file order, so they appear left to right as written.
        for (Map.Entry<String, ArrayList<String>> entry : find(menuBars, id).entrySet())
            addMenuItems(createMenu(bar, entry.getKey()), entry.getValue());
        return bar;
    }

    public JToolBar createToolBar(String id) {
        JToolBar bar = createToolBar();
        for (String item : find(toolBars, id)) {
            if (item == null)
                bar.addSeparator();
            else
                createToolbarItem(bar, item);
        }
        return bar;
    }

    public JPopupMenu createPopupMenu(String id) {
        // A new popup is built on every call.
        JPopupMenu menu = new JPopupMenu();
        addMenuItems(menu, find(popups, id));
        return menu;
    }

    /** メニューかポップアップメニューに項目を加えます。 */
    private void addMenuItems(Container menu, ArrayList<String> items) {
        for (String item : items) {
            // In menus a separator is added as a JSeparator component, unlike the tool bar, which
            // uses addSeparator.
            if (item == null)
                addComponent(menu, new JSeparator());
            else
                createMenuItem(menu, item);
        }
    }

    /**
     * Shared by the three create methods; for example createToolBar("x") with no toolbar of id x
     * throws here.
     */
    private static <T> T find(Map<String, T> map, String id) {
        T value = map.get(id);
        if (value == null)
            throw new IllegalArgumentException("定義が見つかりません: " + id);
        return value;
    }

    /**
     * 定義ファイルの要素を読みます。子要素の属性は親が受け取ります。
     */
    private class DefReader implements ElementDeserializer {
        /**
         * Only the list matching this element's kind is set: items for menu, toolbar and popup
         * readers, menus for a menubar reader.
         */
        private String name;
        private ArrayList<String> items;
        private LinkedHashMap<String, ArrayList<String>> menus;

        public DefReader(String name, ArrayList<String> items, LinkedHashMap<String, ArrayList<String>> menus) {
            this.name = name;
            this.items = items;
            this.menus = menus;
        }

        @Override
        public String getElementName() {
            return name;
        }

        @Override
        public ElementDeserializer getChildElementDeserializer(String child, Attributes attributes) throws SAXException {
            // id may be absent; ActionManager and ComponentManager reject a null id, while the
            // other branches store it as it is.
            String id = attributes.getValue("id");
            // Pure grouping elements get a reader without lists, so their children pass through
            // this same dispatch.
            if (child.equals("widgets") || child.equals("actions") || child.equals("components")) {
                return new DefReader(child, null, null);
            } else if (child.equals("action")) {
                // Leaf elements are registered at once from their attributes and then fall through
                // to the empty reader at the end.
                actionManager.put(id, createActionDef(attributes));
            } else if (child.equals("component")) {
                componentManager.put(id, new ComponentDef(loadClass(attributes.getValue("class"))));
            } else if (child.equals("menubar")) {
                // Registered before its children are read, so the nested menu readers fill this
                // map in place.
                LinkedHashMap<String, ArrayList<String>> newMenus = new LinkedHashMap<String, ArrayList<String>>();
                menuBars.put(id, newMenus);
                return new DefReader(child, null, newMenus);
            } else if (child.equals("menu") || child.equals("toolbar") || child.equals("popup")) {
                ArrayList<String> newItems = new ArrayList<String>();
                // A menu goes into the enclosing menubar's map; a toolbar or popup goes into the
                // ComponentMaker's top-level maps.
                if (child.equals("menu"))
                    menus.put(id, newItems);
                else
                    (child.equals("toolbar") ? toolBars : popups).put(id, newItems);
                return new DefReader(child, newItems, null);
            } else if (child.equals("item")) {
                // Adds the id to the list of the enclosing menu, toolbar or popup reader.
                items.add(id);
            } else if (child.equals("separator")) {
                items.add(null);
            } else {
                return null;
            }
            return new EmptyElementDeserializer(child);
        }

        @Override
        public void readTextNode(String text) {
        }

        @Override
        public void endElement() {
        }

        private ActionDef createActionDef(Attributes attributes) throws SAXException {
            // Both stay 0, meaning no shortcut, when there is no key attribute; a modifier
            // attribute alone is then ignored.
            int key = 0;
            int modifier = 0;
            String keyName = attributes.getValue("key");
            if (keyName != null) {
                String modifierName = attributes.getValue("modifier");
                // Builds a KeyStroke string such as "ctrl S" from modifier "ctrl" and key "S";
                // getKeyStroke returns null for text it cannot parse.
                KeyStroke stroke = KeyStroke.getKeyStroke((modifierName == null ? "" : modifierName + " ") + keyName);
                if (stroke == null)
                    throw new SAXException("キーが不正です: " + keyName);
                // For "ctrl S" this gives the key code of VK_S and a mask with Ctrl set.
                key = stroke.getKeyCode();
                modifier = stroke.getModifiers();
            }
            String listener = attributes.getValue("listener");
            // A missing text attribute makes the ActionDef constructor throw
            // IllegalArgumentException.
            return new ActionDef(attributes.getValue("text"), key, modifier, attributes.getValue("icon"),
                    attributes.getValue("tooltip"), listener == null ? null : loadClass(listener));
        }

        private Class<?> loadClass(String className) throws SAXException {
            try {
                // initialize is false, so static initializers wait until first use, such as the
                // injector creating an instance.
                return Class.forName(className, false, ComponentMaker.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new SAXException("クラスが見つかりません: " + className, e);
            }
        }
    }
}

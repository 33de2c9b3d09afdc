/*
 * Builds Swing menus, menu bars, toolbars and their items from action, separator, container and
 * component definitions, and picks and installs a JGoodies or other look-and-feel. Definitions are
 * looked up by id in the action and component managers. Action definitions become menu items or
 * buttons; when the resolved listener is an Action, the widget wraps it. Component definitions are
 * instantiated through the Guice injector. Constructing an instance resolves the look-and-feel
 * name and applies UI defaults globally. setInjector must be called before any instance method
 * that resolves a listener or creates a component.
 */
package jp.drarelor.tarp.desktop;

import com.google.inject.Injector;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.MenuItem;
import jp.drarelor.tarp.desktop.ui.MenuToggleItem;
import jp.drarelor.tarp.desktop.ui.ToolbarButton;
import jp.drarelor.tarp.desktop.ui.ToolbarToggleButton;

/**
 * Mixes static helpers usable without an instance with instance methods bound to the settings,
 * managers and injector held by this object.
 */
public class WidgetMaker {

    /**
     * 現在のOSがWindowsかどうか返す。
     */
    public static boolean isWindows() {
        // Lower-casing first makes the test case-insensitive, so any os.name containing "windows"
        // anywhere counts.
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.indexOf("windows") >= 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * A null event is rejected with IllegalArgumentException; otherwise the result mirrors the
     * event's own control flag, as in the KeyEvent overload below.
     */
    public static boolean isControlDown(MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException();
        }
        if (event.isControlDown()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isControlDown(KeyEvent event) {
        if (event == null) {
            throw new IllegalArgumentException();
        }
        if (event.isControlDown()) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Builds the item but does not attach it; menu serves only as the MediaTracker component while
     * the icon loads. A listener that is not an Action, including null, gives a plain item
     * labelled with the definition text. An Action is wrapped in MenuToggleItem for a ToggleAction
     * and in MenuItem otherwise.
     */
    public static JMenuItem createMenuItem(Container menu, ActionDef def, Injector injector) {
        ActionListener actionListener = def.getActionListener(injector);
        JMenuItem menuItem = null;
        if (!(actionListener instanceof Action) || actionListener == null) {
            menuItem = new JMenuItem(def.getText());
            if (actionListener != null)
                menuItem.addActionListener(actionListener);
        } else {            
            if (actionListener instanceof ToggleAction) {
                menuItem = new MenuToggleItem((Action) actionListener);
            } else {
                menuItem = new MenuItem((Action) actionListener);
            }
        }        
        // A key of 0 means no accelerator; any other key is combined with the modifier mask into
        // the KeyStroke.
        if (def.getKey() != 0) {
            menuItem.setAccelerator(
                    KeyStroke.getKeyStroke(def.getKey(), def.getModifier()));
        }
        // The icon and tooltip from the definition are applied after construction and are skipped
        // when absent.
        Image image = getImage(menu, def.getIcon());
        if (image != null)
            menuItem.setIcon(new ImageIcon(image));
        String toolTips = def.getToolTips();
        if (toolTips != null)
            menuItem.setToolTipText(toolTips);
        return menuItem;
    }

    
    /**
     * Recursively turns a definition tree into Swing components under parent. A ContainerDef
     * becomes a JMenu whose children are added in index order before the menu itself is attached,
     * so nested menus are built bottom-up. Any other ItemDef type raises IllegalStateException.
     */
    public static Component addComponent(Container parent, ItemDef item, Injector injector) {
        if (parent == null || item == null || injector == null) {
            throw new IllegalArgumentException();
        }
        if (item instanceof ActionDef) {
            JMenuItem comp = createMenuItem(
                    parent, (ActionDef) item, injector);
            return addComponent(parent, comp);
        } else if (item instanceof SeparatorDef) {
            return addComponent(parent, new JSeparator());
        } else if (item instanceof ContainerDef) {
            ContainerDef container = (ContainerDef)item;
            JMenu menu = new JMenu(container.getText());
            Image image = getImage(menu, container.getIcon());
            if (image != null)
            	menu.setIcon(new ImageIcon(image));
            String toolTips = container.getToolTips();
            if (toolTips != null) 
                menu.setToolTipText(toolTips);
            for (int i = 0; i < container.size(); i++) {
                ItemDef child = container.get(i);
                addComponent(menu, child, injector);
            }
            return addComponent(parent, menu);
        }
        throw new IllegalStateException();
    }
    /**
     * Returns the component parent actually holds, which for separators is not comp. The JMenu and
     * JPopupMenu branches ignore the passed JSeparator, call addSeparator, and then return the
     * separator Swing created. A parent that is not a JMenu, JMenuBar or JPopupMenu is rejected.
     */
    public static Component addComponent(Container parent, Component comp) {
        if (parent instanceof JMenu) {
            JMenu menu = (JMenu) parent;
            if (comp instanceof JSeparator) {
                menu.addSeparator();
                int count = menu.getMenuComponentCount();
                // After addSeparator, the new separator is the last menu component, so count-1
                // indexes it. For example, with three earlier items count is 4 and index 3 is
                // returned.
                return menu.getMenuComponent(count-1);
            } else if (comp instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) comp;
                return menu.add(item);
            } else {
                return menu.add(comp);
            }
        } else if (parent instanceof JMenuBar) {
            JMenuBar menu = (JMenuBar) parent;
            return menu.add(comp);            
        } else if (parent instanceof JPopupMenu) {
            JPopupMenu menu = (JPopupMenu) parent;
            if (comp instanceof JSeparator) {
                menu.addSeparator();
                int count = menu.getComponentCount();
                return menu.getComponent(count-1);
            } else if (comp instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) comp;
                return menu.add(item);
            } else {
                return menu.add(comp);
            }
        } else {
            throw new IllegalArgumentException();
        }
    }
    
	/**
	 * Short names that selectThemes compares case-insensitively; any other value is treated as a
	 * full class name.
	 */
	public static String WINDOWS   = "Windows";
	public static String PLASTIC   = "Plastic";
	public static String PLASTIC3D = "Plastic3D";
	public static String PLASTICXP = "PlasticXP";
	
	// Properties
	private WidgetSettings settings;
    /**
     * Null until setInjector is called. It is used by every instance path that resolves an action
     * listener or creates a component.
     */
    private Injector injector;
    private ActionManager actionManager;
    private ComponentManager componentManager; 
    
    /**
     * Calling selectThemes here has a global effect: it sets JGoodies Options and, on Windows,
     * installs the look-and-feel through UIManager. Components created earlier are not updated by
     * this.
     */
    public WidgetMaker(String lafShortName, ActionManager actionManager, ComponentManager componentManager) {
		this.settings = selectThemes(lafShortName);
        this.actionManager = actionManager;
        this.componentManager = componentManager;
    }

    public void setInjector(Injector injector) {
        this.injector = injector;
    }

    
    private ActionDef getAction(String id) {
        return actionManager.get(id);
    }
    
    public static void alert(Frame frame, String message) {
        JOptionPane.showMessageDialog(frame, message);
    }
    
    /**
     * The client properties pass style hints from settings to the UI delegates; they matter only
     * to a look-and-feel that reads those keys.
     */
    public JToolBar createToolBar() {
        // create toolbar
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(true);
        toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        toolBar.putClientProperty("jgoodies.headerStyle", settings.getToolBarHeaderStyle());
        toolBar.putClientProperty("Plastic.borderStyle", settings.getToolBarPlasticBorderStyle());
        toolBar.putClientProperty("jgoodies.windows.borderStyle", settings.getToolBarWindowsBorderStyle());
        toolBar.putClientProperty("Plastic.is3D", settings.getToolBar3DHint());
        return toolBar;
    }
    
    public JMenuBar createMenuBar() {
        // create menubar
        JMenuBar bar = new JMenuBar();
        bar.putClientProperty("jgoodies.headerStyle", settings.getMenuBarHeaderStyle());
        bar.putClientProperty("Plastic.borderStyle", settings.getMenuBarPlasticBorderStyle());
        bar.putClientProperty("jgoodies.windows.borderStyle", settings.getMenuBarWindowsBorderStyle());
        bar.putClientProperty("Plastic.is3D", settings.getMenuBar3DHint());
        return bar;
    }
    
    /**
     * A component definition takes precedence over an action definition with the same id. If
     * neither exists, an IllegalArgumentException naming the id is thrown. Unlike the static
     * helpers, the result is already added to cont.
     */
    public JComponent createToolbarItem(Container cont,String id) {
        
        ComponentDef compDef = getComponent(id);
        if (compDef != null) {
            return createComponent(cont, id);
        } else {
            ActionDef actionDef = getAction(id);
            if (actionDef != null) {
                return createImageButton(cont, id);
            } else {
                throw new IllegalArgumentException("定義が見つかりません: " + id);
            }            
        }
    }
    
    /**
     * The action definition is dereferenced directly, so the caller must first confirm it exists.
     * With a plain listener, the button shows the icon when one loads and the text otherwise. With
     * an Action, it becomes a ToolbarToggleButton or ToolbarButton with the action text hidden.
     */
    private AbstractButton createImageButton(Container cont,String id) {
        ActionDef def = getAction(id);
        ActionListener actionListener = def.getActionListener(injector);
        AbstractButton button = null;
        Image image = getImage(cont, def.getIcon());
        if (!(actionListener instanceof Action) || actionListener == null) {
            if (image == null) {
                button = new JButton(def.getText());
            } else {
                button = new JButton(new ImageIcon(image));
            }
            if (actionListener != null) {
                button.addActionListener(actionListener);
            }
        } else {
            if (actionListener instanceof ToggleAction) {
                button = new ToolbarToggleButton((Action)actionListener);
            } else {
                button = new ToolbarButton((Action)actionListener);
            }
            if (image != null) {
                button.setIcon(new ImageIcon(image));
            }
            button.setHideActionText(true);
        }
        button.setToolTipText(def.getToolTips());
        // Off Windows, the border is not painted, so the buttons draw flat.
        if (!WidgetMaker.isWindows()) {
            button.setBorderPainted(false);
        }
       
        cont.add(button);
        return button; 
    }
    
    /**
     * When no action has this id, the method falls back to component definitions, and that path
     * throws if neither exists. Otherwise it reuses the static builder with this instance's
     * injector and attaches the item to menu.
     */
    public JComponent createMenuItem(Container menu,String id) {
        ActionDef def = getAction(id);
        if (def == null) {
            return createComponent(menu, id);
        }        
        JComponent comp = createMenuItem(menu, def, injector);
        menu.add(comp);
        return comp;
    }
    
    /**
     * Uses only the text and key of the action definition. The key becomes a mnemonic, not an
     * accelerator, and the listener is never resolved, so the menu acts purely as a container.
     */
    public JMenu createMenu(Container menuBar, String id) {
        ActionDef def = getAction(id);
        JMenu menu = new JMenu(def.getText());
        if (def.getKey() != 0) {
            menu.setMnemonic(def.getKey());
        }
        menuBar.add(menu);
        return menu;
	}

    /**
     * A null or empty name yields null so callers can skip the icon. A missing resource makes
     * verifyImage throw IllegalArgumentException, which is not caught here. An IOException while
     * reading shows an ExceptionDialog and returns null.
     */
    public static Image getImage(Component comp, String filename) {
        if (filename == null || filename.length() == 0) {
            return null;
        }
        try {
            Toolkit tk = Toolkit.getDefaultToolkit();
            URL url = verifyImage(filename);
            MediaTracker mt = new MediaTracker(comp); 
            // Relies on the URL content handler returning an ImageProducer for image resources;
            // other content fails the cast.
            Image image = tk.createImage((ImageProducer)url.getContent());
            mt.addImage(image, 0);
            // Blocks the calling thread until the image has loaded. An interrupt ends the wait,
            // and the possibly incomplete image is returned.
            try { 
                mt.waitForID(0);
            } catch (InterruptedException e) {
            }
            return image;
        } catch (IOException ioe) {
            new ExceptionDialog(ioe).show();
        }
        return null;
    }

    /**
     * A leading slash means a path from the classpath root: "/img/open.png" is looked up as
     * "img/open.png" via the class loader. Without the slash, "open.png" resolves relative to this
     * class's package as jp/drarelor/tarp/desktop/open.png. Not finding it throws with the
     * looked-up path.
     */
    public static URL verifyImage(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException();
        }
        URL url = null;
        String realpath = null;
        if (filename.startsWith("/")) {
            realpath = filename.substring(1);
            url =  WidgetMaker.class.getClassLoader().getResource(realpath);
        } else {
            realpath = filename;
            url =  WidgetMaker.class.getResource(realpath);
        }

        if (url == null) {
            throw new IllegalArgumentException("画像リソースが見つかりません: " + realpath);
        }
        return url;
    }

    /**
     * Reads a file-system path rather than a classpath resource and raises no error for a missing
     * file. The MediaTracker only records load errors, and the Image is returned either way.
     */
    public static Image getImageFromFile(Component comp, String filename) {

        if (filename == null || filename.length() == 0) {
            return null;
        }
        Toolkit tk = Toolkit.getDefaultToolkit();
        MediaTracker mt = new MediaTracker(comp);
        
        Image image = tk.createImage(filename);
        
        mt.addImage(image, 0);
        try { 
            mt.waitForID(0);
        } catch (InterruptedException e) {
        }
        return image;
    }

    /**
     * Jgoodies Look Swingの設定
     */
    private static void configureUI(WidgetSettings settings) {
        
        // The 18x18 default icon size is fixed here and does not come from settings.
        Options.setDefaultIconSize(new Dimension(18, 18));

        // Application specific UI settings for the one frame
        Options.setUseNarrowButtons(settings.isUseNarrowButtons());

        // Tab icons
        Options.setTabIconsEnabled(settings.isTabIconsEnabled());

        // Drop shadows for popup menus
        UIManager.put("jgoodies.popupDropShadowEnabled", settings.isPopupDropShadowEnabled());


        // LookAndFeelを選択
        LookAndFeel selectedLaf = settings.getSelectedLookAndFeel();        
        // The Options and popup shadow settings above apply on every platform. The look-and-feel
        // and its themes, however, are installed only on Windows; elsewhere the current
        // look-and-feel stays.
        if (selectedLaf == null || !isWindows()) {
            return;
        }

        if (selectedLaf instanceof PlasticLookAndFeel) {
            PlasticLookAndFeel.setPlasticTheme(settings.getSelectedTheme());
            PlasticLookAndFeel.setTabStyle(settings.getPlasticTabStyle());
            PlasticLookAndFeel.setHighContrastFocusColorsEnabled(settings.isPlasticHighContrastFocusEnabled());
        } else if (selectedLaf.getClass() == MetalLookAndFeel.class) {
            MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());            
        }
        
        // LaFを設定する前にRadioButtonとCheckBoxのUIをアンインストールする
        JRadioButton radio = new JRadioButton();
        radio.getUI().uninstallUI(radio);
        JCheckBox checkBox = new JCheckBox();
        checkBox.getUI().uninstallUI(checkBox);

        // LookAndFeelを設定
        try {
            // A failure is shown in an ExceptionDialog and swallowed, so the previous
            // look-and-feel remains active.
            UIManager.setLookAndFeel(selectedLaf);
        }  catch (Exception e) {
            (new ExceptionDialog(e)).show();
        }
    }

    /**
     * For example, "plastic3d" maps to com.jgoodies.looks.plastic.Plastic3DLookAndFeel. A full
     * name such as javax.swing.plaf.metal.MetalLookAndFeel matches no short name and passes
     * through unchanged, as does null. Settings start from createDefault and are applied by
     * configureUI before being returned.
     */
    public static WidgetSettings selectThemes(String lafShortName) {

    	String lafClassName;
    	WidgetSettings settings = WidgetSettings.createDefault();
        if (WINDOWS.equalsIgnoreCase(lafShortName)) {
        	lafClassName = "com.jgoodies.looks.windows.WindowsLookAndFeel";
        } else if (PLASTIC.equalsIgnoreCase(lafShortName)) {
        	lafClassName = "com.jgoodies.looks.plastic.PlasticLookAndFeel";
        } else if (PLASTIC3D.equalsIgnoreCase(lafShortName)) {
        	lafClassName = "com.jgoodies.looks.plastic.Plastic3DLookAndFeel";
        } else if (PLASTICXP.equalsIgnoreCase(lafShortName)) {
        	lafClassName = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
        } else {
        	lafClassName = lafShortName;
        }
        settings.setSelectedLookAndFeel(lafClassName);
        configureUI(settings);
        return settings;
    }
    
    private ComponentDef getComponent(String id) {
        return componentManager.get(id);
    }
    
    /**
     * Throws IllegalArgumentException naming the id when the definition or its class is missing.
     * Otherwise the injector builds the instance, which is added to cont.
     */
    private JComponent createComponent(Container cont,String id) {
        ComponentDef compDef = getComponent(id);
        if (compDef == null) {
            throw new IllegalArgumentException("定義が見つかりません: " + id);
        }
        
        if (compDef.getComponent() == null) {
            throw new IllegalArgumentException("クラスが定義されていません: " + id);
        }       
        JComponent comp = createComponent(compDef.getComponent());        
        cont.add(comp);
        return comp;
    }

    /**
     * The injected class must be a JComponent, or the cast throws ClassCastException. The injector
     * must already be set.
     */
    private JComponent createComponent(Class<?> cls) {
        return (JComponent) injector.getInstance(cls);
    }
}

/*
 * Holds look-and-feel settings for JGoodies Looks: a LookAndFeel chosen by class name, a Plastic
 * theme set by createDefault, and fixed answers for every other option. The style and Boolean hint
 * getters all return null, and the remaining options are constants.
 */
package jp.drarelor.tarp.desktop;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;

import javax.swing.LookAndFeel;

/**
 * JGoodies Looks の設定です。メニューバーやツールバーの見た目の指定は null (既定) です。
 */
public class WidgetSettings {

    /**
     * Stays null until setSelectedLookAndFeel succeeds, and goes back to null when a later attempt
     * fails.
     */
    private LookAndFeel selectedLookAndFeel;
    private PlasticTheme selectedTheme;

    /**
     * Only createDefault sets a theme; an instance made with new WidgetSettings() keeps a null
     * theme.
     */
    public static WidgetSettings createDefault() {
        WidgetSettings settings = new WidgetSettings();
        settings.selectedTheme = PlasticLookAndFeel.createMyDefaultTheme();
        return settings;
    }

    public void setSelectedLookAndFeel(String className) {
        if (className == null)
            throw new IllegalArgumentException();
        try {
            // Loads the class by name and calls its no-argument constructor, so each call creates
            // a new instance; LinkageError covers a class that is found but cannot be linked or
            // initialized.
            selectedLookAndFeel = (LookAndFeel) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            // 使えないLookAndFeelは選ばない
            selectedLookAndFeel = null;
        }
    }

    public LookAndFeel getSelectedLookAndFeel() {
        return selectedLookAndFeel;
    }

    public PlasticTheme getSelectedTheme() {
        return selectedTheme;
    }

    public String getPlasticTabStyle() {
        return PlasticLookAndFeel.TAB_STYLE_DEFAULT_VALUE;
    }

    public boolean isPlasticHighContrastFocusEnabled() {
        return false;
    }

    public boolean isUseNarrowButtons() {
        return true;
    }

    public boolean isTabIconsEnabled() {
        return true;
    }

    /**
     * Boolean rather than boolean, so null can mean no setting.
     */
    public Boolean isPopupDropShadowEnabled() {
        return null;
    }

    public HeaderStyle getToolBarHeaderStyle() {
        return null;
    }

    public BorderStyle getToolBarPlasticBorderStyle() {
        return null;
    }

    public BorderStyle getToolBarWindowsBorderStyle() {
        return null;
    }

    public Boolean getToolBar3DHint() {
        return null;
    }

    public HeaderStyle getMenuBarHeaderStyle() {
        return null;
    }

    public BorderStyle getMenuBarPlasticBorderStyle() {
        return null;
    }

    public BorderStyle getMenuBarWindowsBorderStyle() {
        return null;
    }

    public Boolean getMenuBar3DHint() {
        return null;
    }
}

package jp.drarelor.tarp.desktop;

import javax.swing.Action;

/**
 * 選択状態 ({@link Action#SELECTED_KEY}) を持つアクションです。
 * チェックボックスのメニュー項目やトグルボタンになります。
 */
public interface ToggleAction extends Action {
}

package jp.drarelor.tarp.desktop;

/**
 * メニュー項目定義 (アクション, セパレータ, サブメニュー) の基底クラスです。
 */
public abstract class ItemDef {
}

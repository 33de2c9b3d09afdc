package jp.drarelor.tarp.desktop;

/**
 * セパレータの定義です。
 */
public class SeparatorDef extends ItemDef {
}

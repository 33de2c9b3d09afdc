package jp.drarelor.tarp.desktop.config;

/**
 * プラットフォーム設定のインターフェース
 */
public interface Platform {

    /** 
     * システムのプラットフォームと指定された文字列が一致するか調べます。
     * 
     * @param name プラットフォーム指定文字列
     * @return システムのプラットフォームと一致するなら<code>true</code>
     */
    boolean nameMatches(String name);
    
}

/*
 * Callback that ConfigFile.save invokes after a successful write, passing the ConfigFile that
 * saved.
 */
package jp.drarelor.tarp.desktop.config;

/**
 * 設定ファイルの保存を受け取ります。
 */
public interface ConfigFileListener {

    void configFileSaved(ConfigFile<?> configFile);
}

/*
 * Reads and writes one settings bean of type T to a file in the user's home directory with
 * java.beans XMLDecoder and XMLEncoder. load falls back to a new T from its no-argument
 * constructor when the file is missing, unreadable or holds another type; save writes the file,
 * shows an ExceptionDialog on I/O failure, and only then notifies registered listeners. File
 * access locks this object, and the listener list has its own lock, so listeners run outside both.
 */
package jp.drarelor.tarp.desktop.config;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

/**
 * JavaBean の設定を XML ファイル (java.beans.XMLEncoder 形式) に読み書きします。
 */
public class ConfigFile<T> {

    /** ファイルの場所: ユーザのホームディレクトリ */
    public static final int USER_HOME = 0;

    /**
     * Fixed at construction from user.home and the file name; USER_HOME is the only location
     * accepted.
     */
    private File file;
    private Class<T> type;
    private ArrayList<ConfigFileListener> listeners = new ArrayList<ConfigFileListener>();

    /**
     * @param location ファイルの場所 ({@link #USER_HOME})
     * @param fileName ファイル名
     * @param type 設定のクラス (引数なしのコンストラクタで既定値を作ります)
     */
    public ConfigFile(int location, String fileName, Class<T> type) {
        if (location != USER_HOME || fileName == null || type == null)
            throw new IllegalArgumentException();
        this.file = new File(System.getProperty("user.home"), fileName);
        this.type = type;
    }

    /**
     * 設定を読み込みます。ファイルが無いか読めない場合は既定値を返します。
     */
    public synchronized T load() {
        // isFile is false for a missing path or a directory, which goes straight to the default.
        if (file.isFile()) {
            try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)))) {
                Object obj = decoder.readObject();
                // A file holding some other top-level object is treated like a missing one.
                if (type.isInstance(obj))
                    return type.cast(obj);
            } catch (IOException | RuntimeException e) {
                // Errors are only printed; the caller still gets a default value rather than an
                // exception.
                e.printStackTrace();
            }
        }
        try {
            // T needs an accessible no-argument constructor; without one load throws
            // IllegalStateException.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 設定を保存し, リスナに知らせます。
     */
    public void save(T config) {
        if (config == null)
            throw new IllegalArgumentException();
        synchronized (this) {
            // FileOutputStream truncates an existing file before writing.
            try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)))) {
                encoder.writeObject(config);
            } catch (IOException e) {
                new ExceptionDialog(e).show();
                // Returns before notification, so listeners are told only about saves that
                // completed.
                return;
            }
        }
        ConfigFileListener[] ls;
        synchronized (listeners) {
            // Copied under the list's lock so a listener can add or remove listeners during
            // notification without disturbing the loop.
            ls = listeners.toArray(new ConfigFileListener[listeners.size()]);
        }
        // Listeners run on the saving thread after the file lock is released.
        for (ConfigFileListener l : ls)
            l.configFileSaved(this);
    }

    public void addConfigFileListener(ConfigFileListener l) {
        if (l == null)
            throw new IllegalArgumentException();
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeConfigFileListener(ConfigFileListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }
}

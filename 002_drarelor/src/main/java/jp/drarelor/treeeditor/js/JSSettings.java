/*
 * Loads a properties file once at construction, if it exists, and serves string values from
 * memory. Each set changes the in-memory map first and then rewrites the whole file, so an
 * IOException from the write comes after memory already holds the new value.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * An app's persistent settings (<code>window.settings</code>): string values,
 * saved to the app's data folder on each change.
 */
public class JSSettings {
    public static final String FILENAME = "settings.properties";

    private File file;
    private Properties props;

    public JSSettings(File file) {
        if (file == null)
            throw new IllegalArgumentException();
        this.file = file;
        this.props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                // A file that exists but can't be read makes construction fail instead of starting
                // empty.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * An unknown key gives null.
     */
    public synchronized String get(String key) {
        return props.getProperty(key);
    }

    /** Sets a value; <code>null</code> removes the key. */
    public synchronized void set(String key, String value) throws IOException {
        if (key == null)
            throw new IllegalArgumentException();
        if (value == null)
            props.remove(key);
        else
            props.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            // Even with a null comment, Properties.store still writes its timestamp line.
            props.store(out, null);
        }
    }
}

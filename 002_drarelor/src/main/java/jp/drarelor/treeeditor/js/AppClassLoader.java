/*
 * Starts with no URLs under the given parent and grows as addFile appends each file's location, so
 * lookups go to the parent first and then to the added files in order.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes and resources from an app's jars, zips and folders.
 */
public class AppClassLoader extends URLClassLoader {
    public AppClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

    public void addFile(File file) throws MalformedURLException {
        if (file == null)
            throw new IllegalArgumentException();
        addURL(file.getAbsoluteFile().toURI().toURL());
    }

    /**
     * Closing releases the opened jars; classes already loaded stay usable.
     */
    public void dispose() throws IOException {
        close();
    }
}

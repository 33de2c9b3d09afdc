/*
 * Keeps attachment bytes in memory under generated names. save reads the whole stream into a byte
 * array and stores it under a new name, and load wraps the stored bytes in a new stream or throws
 * IOException for an unknown name. remove drops the entry.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

public class TestDataStore implements DataStore {
    private HashMap<String, byte[]> dataMap = new HashMap<String, byte[]>();

    public TestDataStore() {
    }

    @Override
    public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
        return SHExtractImage.createThumbnail(filename, in, size);
    }

    @Override
    public void dispose() {
    }

    public InputStream load(String filename) throws IOException {
        byte[] dt = dataMap.get(filename);
        if (dt == null) {
            throw new IOException();
        }
        return new ByteArrayInputStream(dt);
    }

    public void remove(String filename) {
        dataMap.remove(filename);
    }

    public String save(String defaultName, InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        BufferedInputStream bufin = new BufferedInputStream(in);
        int ch = -1;
        while ((ch = bufin.read()) != -1) {
            bout.write(ch);
        }
        int count = 0;
        // A name is "img", the current milliseconds, an underscore and the first unused counter,
        // so two saves within millisecond 1000 give img1000_0 and img1000_1. The loop stops one
        // below Integer.MAX_VALUE so the counter cannot overflow, and if that name is still taken
        // an IllegalStateException follows.
        String prefix = "img" + System.currentTimeMillis() + "_"; 
        for (;dataMap.containsKey(prefix + count) && count < Integer.MAX_VALUE - 1; count++) { }
        String newName = prefix + count;
        if (dataMap.containsKey(newName)) {
            throw new IllegalStateException();
        }
        byte[] dt = bout.toByteArray();
        dataMap.put(newName, dt);
        return newName;
    }
}

/*
 * Reads and writes AES/CBC encrypted files in the runner's persistent folder. Each file starts
 * with a 16-byte IV followed by the ciphertext. One key file, made on first use with a 128-bit
 * key, serves all files. The key is read from disk again for every stream opened.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted files in the app's data folder (AES/CBC; the random IV heads each file).
 * The key is made on first use and kept in the data folder as {@link #KEY_FILE}.
 */
public class CSManager {
    public static final String KEY_FILE = ".cskey";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private JSRunner runner;

    public CSManager(JSRunner runner) {
        if (runner == null)
            throw new IllegalArgumentException();
        this.runner = runner;
    }

    public InputStream openInputStream(String path)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        InputStream in = new FileInputStream(runner.getPersistentFile(path));
        try {
            // If reading the IV or setting up the cipher fails, the file is closed before the
            // exception goes on, so the caller never gets a half-open stream.
            byte[] iv = in.readNBytes(16);
            return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv));
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            in.close();
            throw e;
        }
    }

    public OutputStream openOutputStream(String path)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        // The IV and cipher are ready before the file is opened, so a key failure leaves any
        // existing file untouched.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv);
        OutputStream out = new FileOutputStream(runner.getPersistentFile(path));
        try {
            out.write(iv);
        } catch (IOException e) {
            out.close();
            throw e;
        }
        return new CipherOutputStream(out, cipher);
    }

    private Cipher cipher(int mode, byte[] iv)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(mode, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return cipher;
    }

    private synchronized byte[] key() throws IOException, NoSuchAlgorithmException {
        File f = runner.getPersistentFile(KEY_FILE);
        // synchronized, so two first uses cannot each make a key and overwrite one another; once
        // the file exists, later calls only read it.
        if (!f.exists()) {
            KeyGenerator gen = KeyGenerator.getInstance("AES");
            gen.init(128);
            Files.write(f.toPath(), gen.generateKey().getEncoded());
        }
        return Files.readAllBytes(f.toPath());
    }
}

package jp.drarelor.treeeditor.js.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.io.ModelStatus;

/**
 * Base of the context passed to the load and save callbacks of a custom file type.
 */
public abstract class JSFileContext {
    public JSFileContext(FileManager fileManager, ModelStatus taskStatus) {
        if (fileManager == null || taskStatus == null)
            throw new IllegalArgumentException();
    }

    /** @return the path of the file to load or save. */
    public abstract String getPath();

    /** Reads the whole file as UTF-8 text. */
    public String readText() throws IOException {
        return new String(Files.readAllBytes(new File(getPath()).toPath()), StandardCharsets.UTF_8);
    }

    /** Writes the file as UTF-8 text. */
    public void writeText(String text) throws IOException {
        if (text == null)
            throw new IllegalArgumentException();
        Files.write(new File(getPath()).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Wraps two script functions in a FileThumbnailFactory, adds it to the window's thumbnail factory
 * manager and records it with the window; the recorded callback later removes it from that same
 * manager. Calls from the manager run the scripts through the app's runner. isTarget converts the
 * script's result by JavaScript truthiness, and createThumbnail unwraps a Java object returned by
 * the script and accepts only a BufferedImage.
 */
package jp.drarelor.treeeditor.js.attachment;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactory;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactoryManager;
import jp.drarelor.treeeditor.attachment.thumbnail.BufferedImageTargetImage;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSRunner;
import jp.drarelor.treeeditor.js.JSWindow;
import jp.drarelor.treeeditor.link.TargetImage;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Wrapper;

/**
 * <code>window.thumbnailManager</code>: lets a script add thumbnail makers for attached files.
 * Detaching the app removes them.
 */
public class JSFileThumbnailFactoryManager {
    private JSWindow owner;
    private JSRunner jsRunner;
    private TreeEditorFrame frame;

    public JSFileThumbnailFactoryManager(JSWindow owner, JSRunner jsRunner, TreeEditorFrame frame) {
        if (owner == null || jsRunner == null || frame == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.jsRunner = jsRunner;
        this.frame = frame;
    }

    /**
     * Adds a factory, tried before the existing ones.
     * @param isTarget <code>function(filename)</code> returning true for the files it handles.
     * @param create <code>function(filename, inputStream, preferredSize)</code> returning a java.awt.image.BufferedImage.
     * @return the factory.
     */
    public FileThumbnailFactory addFactory(String description, Callable isTarget, Callable create) {
        if (description == null || isTarget == null || create == null)
            throw new IllegalArgumentException();
        FileThumbnailFactory factory = new JSFactory(description, isTarget, create);
        // Captured as final so the removal callback targets the manager the factory was added to.
        final FileThumbnailFactoryManager manager = frame.getContext().getFileThumbnailFactoryManager();
        manager.addFileThumbnailFactory(factory);
        // Registered after the add, so detaching the app undoes the addition.
        owner.registerJSComponent(factory, new JSComponent.AttachContext<FileThumbnailFactory>() {
            @Override
            public void detachFromParent(FileThumbnailFactory core) {
                manager.removeFileThumbnailFactory(core);
            }
        });
        return factory;
    }

    /**
     * Keeps the description and both functions; each call enters the runner anew, and no state is
     * kept between files.
     */
    private class JSFactory implements FileThumbnailFactory {
        private String description;
        private Callable isTarget;
        private Callable create;

        public JSFactory(String description, Callable isTarget, Callable create) {
            this.description = description;
            this.isTarget = isTarget;
            this.create = create;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public boolean isTarget(String filename) {
            // Any truthy result counts, so returning 1 or a non-empty string also claims the file.
            return jsRunner.evaluateWithBooleanReturn(isTarget, new Object[] { filename });
        }

        @Override
        public TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize)
                throws IOException {
            // The stream and size pass through javaToJS, so the script sees them as Java objects.
            Object result = jsRunner.evaluate(create, new Object[] { filename, in, preferredSize });
            // A Java object returned from the script arrives wrapped; unwrapping exposes the
            // BufferedImage.
            if (result instanceof Wrapper)
                result = ((Wrapper)result).unwrap();
            // Null, undefined or any other type, such as a JavaScript object, becomes an
            // IOException that names the file.
            if (!(result instanceof BufferedImage))
                throw new IOException("The script made no thumbnail: " + filename);
            return new BufferedImageTargetImage((BufferedImage)result);
        }
    }
}

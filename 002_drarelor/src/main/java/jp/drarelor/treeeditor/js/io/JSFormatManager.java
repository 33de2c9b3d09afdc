package jp.drarelor.treeeditor.js.io;

import java.util.regex.Pattern;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSRunner;
import jp.drarelor.treeeditor.js.JSWindow;

/**
 * <code>window.formatManager</code>: creates custom file types and registers them with the window's
 * model types (File &gt; Open and Save As). Detaching the app unregisters them.
 */
public class JSFormatManager {
    private JSWindow owner;
    private JSRunner jsRunner;
    private TreeEditorFrame frame;

    public JSFormatManager(JSWindow owner, JSRunner jsRunner, TreeEditorFrame frame) {
        if (owner == null || jsRunner == null || frame == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.jsRunner = jsRunner;
        this.frame = frame;
    }

    /** Creates a file type for files whose name ends with <code>ext</code> (e.g. ".txt", any case). */
    public CustomFileType createFileType(String description, String ext) {
        if (description == null || ext == null)
            throw new IllegalArgumentException();
        CustomFileType type = new CustomFileType(owner, jsRunner);
        type.setDescription(description);
        type.setExt(ext);
        type.setPattern(Pattern.compile(".*" + Pattern.quote(ext), Pattern.CASE_INSENSITIVE));
        return type;
    }

    public void addFileType(CustomFileType type) {
        if (type == null)
            throw new IllegalArgumentException();
        type.getLocalFilter(); // IllegalStateException while description, pattern or ext is missing
        final ModelTypeManager manager = frame.getContext().getModelTypeManager();
        manager.register(type);
        owner.registerJSComponent(type, new JSComponent.AttachContext<CustomFileType>() {
            @Override
            public void detachFromParent(CustomFileType core) {
                manager.unregister(core);
            }
        });
    }
}

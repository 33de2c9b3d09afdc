/*
 * Lets scripts define a file type whose load, save and confirmation steps are script functions. A
 * script sets the callbacks plus a description, path pattern and extension; getLocalFilter needs
 * the last three. Each callback call runs inside a fresh JSContext for the owning window's frame,
 * which is exited in a finally block. Unset confirm callbacks fall back to the superclass dialogs,
 * while load and save need their callbacks. Script failures are shown in a dialog and become
 * IOExceptions, unless the failure carries an IOException, which is rethrown unchanged.
 */
package jp.drarelor.treeeditor.js.io;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.LocalFileFilter;
import jp.drarelor.treeeditor.io.LocalFileType;
import jp.drarelor.treeeditor.io.ModelStatus;
import jp.drarelor.treeeditor.js.JSContext;
import jp.drarelor.treeeditor.js.JSRunner;
import jp.drarelor.treeeditor.js.JSWindow;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.WrappedException;

public class CustomFileType extends LocalFileType
{
    private JSWindow owner;
    private JSRunner jsRunner;
    private Callable loadCallback, saveCallback,
                    loadConfirmCallback, saveConfirmCallback;
    private String description;
    private Pattern pattern;
    private String ext;

    public CustomFileType(JSWindow owner, JSRunner jsRunner)
    {
        if (owner == null || jsRunner == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.jsRunner = jsRunner;
        this.loadCallback = null;
        this.saveCallback = null;
        this.loadConfirmCallback = null;
        this.saveConfirmCallback = null;
        this.description = null;
        this.pattern = null;
        this.ext = null;
    }

    public Callable getLoadCallback() {
        return loadCallback;
    }

    public void setLoadCallback(Callable loadCallback) {
        this.loadCallback = loadCallback;
    }

    public Callable getSaveCallback() {
        return saveCallback;
    }

    public void setSaveCallback(Callable saveCallback) {
        this.saveCallback = saveCallback;
    }

    public Callable getLoadConfirmCallback() {
        return loadConfirmCallback;
    }

    public void setLoadConfirmCallback(Callable loadConfirmCallback) {
        this.loadConfirmCallback = loadConfirmCallback;
    }

    public Callable getSaveConfirmCallback() {
        return saveConfirmCallback;
    }

    public void setSaveConfirmCallback(Callable saveConfirmCallback) {
        this.saveConfirmCallback = saveConfirmCallback;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Throws IllegalStateException if description, pattern or extension is unset; otherwise
     * returns a new filter holding the values current at this moment.
     */
    public LocalFileFilter getLocalFilter()
    {
        if (this.description == null || this.pattern == null || this.ext == null)
            throw new IllegalStateException();
        return new FileFilterImpl(this.description, this.pattern, this.ext);
    }

    /**
     * The callback gets the path as a string and its boolean decides. Any error is shown in a
     * dialog and leaves the result false, so a failing script counts as declining the load.
     */
    protected boolean showLoadConfirmDialog(TreeEditorFrame ownerFrame, File path)
    {
        if (ownerFrame == null || path == null)
            throw new IllegalArgumentException();
        if (this.loadConfirmCallback == null)
            return super.showLoadConfirmDialog(ownerFrame, path);
        boolean result = false;
        JSContext jsContext = new JSContext(owner.getCore());
        try {
            result = this.jsRunner.evaluateWithBooleanReturn(this.loadConfirmCallback, new Object[]{path.toString()});
        } catch (EcmaError t) {
            ExceptionDialog.showDialogOnEventDispatchThread(t);
        } catch (Throwable t) {
            ExceptionDialog.showDialogOnEventDispatchThread(t);
        } finally {
            jsContext.exit();
        }
        return result;
    }

    /**
     * Same flow as the load confirmation: a failing script counts as declining the save.
     */
    protected boolean showSaveConfirmDialog(TreeEditorFrame ownerFrame, File path)
    {
        if (ownerFrame == null || path == null)
            throw new IllegalArgumentException();
        if (this.saveConfirmCallback == null)
            return super.showSaveConfirmDialog(ownerFrame, path);
        boolean result = false;
        JSContext jsContext = new JSContext(owner.getCore());
        try {
            result = this.jsRunner.evaluateWithBooleanReturn(this.saveConfirmCallback, new Object[]{path.toString()});
        } catch (EcmaError t) {
            ExceptionDialog.showDialogOnEventDispatchThread(t);
        } catch (Throwable t) {
            ExceptionDialog.showDialogOnEventDispatchThread(t);
        } finally {
            jsContext.exit();
        }
        return result;
    }

    /**
     * The status is split into two subtasks and statuses[1] is passed to model building. The
     * script gets a JSLoadContext with the canonical path, and the last model it recorded there is
     * turned into a TreeEditorModel under a new root TreeNode.
     */
    protected TreeEditorModel loadFile(File path, FileManager fileManager, DataStore dataStore, ModelStatus taskStatus)
            throws IOException
    {
        if (path == null || fileManager == null || dataStore == null || taskStatus == null)
            throw new IllegalArgumentException();
        if (this.loadCallback == null) throw new IllegalStateException();

        TaskStatus[] statuses = taskStatus.beginSubTask(
                "ファイルを読み込んでいます...", 2);
        JSLoadContext context = new JSLoadContext(
                this.owner,
                path.getCanonicalPath(),
                fileManager, dataStore, taskStatus);
        JSContext jsContext = new JSContext(owner.getCore());
        try {
            this.jsRunner.evaluate(this.loadCallback,
                    new Object[]{context});
            JSLoadModel loadModel = context.getLastModel();
            return loadModel.createModel(new TreeNode(), dataStore, statuses[1]);
        } catch (IOException t) {
            throw t;
        } catch (EcmaError t) {
            Throwable cause = t.getCause();
            if (cause instanceof IOException)
                throw (IOException)cause;
            ExceptionDialog.showDialogOnEventDispatchThread(t);
            throw new IOException("Script Error");
        } catch (WrappedException t) {
            Throwable cause = t.getCause();
            if (cause instanceof IOException)
                throw (IOException)cause;
            ExceptionDialog.showDialogOnEventDispatchThread(t);
            throw new IOException("Script Error");
        } catch (Throwable t) {
            ExceptionDialog.showDialogOnEventDispatchThread(t);
            throw new IOException("System Error");
        } finally {
            jsContext.exit();
        }
    }

    /**
     * The script writes the file itself through the JSSaveContext, which holds the canonical path,
     * file manager, model and status; the error handling matches loadFile.
     */
    protected void saveFile(File path, FileManager fileManager, TreeEditorModel model, ModelStatus taskStatus)
            throws IOException
    {
        if (path == null || fileManager == null || model == null || taskStatus == null)
            throw new IllegalArgumentException();
        if (this.saveCallback == null) throw new IllegalStateException();
        JSSaveContext context = new JSSaveContext(
                this.owner,
                path.getCanonicalPath(),
                fileManager, model, taskStatus);
        JSContext jsContext = new JSContext(owner.getCore());
        try {
            this.jsRunner.evaluate(this.saveCallback, new Object[]{context});
        } catch (EcmaError t) {
            Throwable cause = t.getCause();
            if (cause instanceof IOException)
                throw (IOException)cause;
            ExceptionDialog.showDialogOnEventDispatchThread(t);
            throw new IOException("Script Error");
        } catch (WrappedException t) {
            Throwable cause = t.getCause();
            if (cause instanceof IOException)
                throw (IOException)cause;
            ExceptionDialog.showDialogOnEventDispatchThread(t);
            throw new IOException("Script Error");
        } catch (Throwable t) {
            ExceptionDialog.showDialogOnEventDispatchThread(t);
            throw new IOException("System Error");
        } finally {
            jsContext.exit();
        }
    }

    private class FileFilterImpl implements LocalFileFilter
    {
        private String description;
        private Pattern pattern;
        private String ext;

        public FileFilterImpl(String description, Pattern pattern, String ext)
        {
            if (description == null || pattern == null || ext == null)
                throw new IllegalArgumentException();
            this.description = description;
            this.pattern = pattern;
            this.ext = ext;
        }

        /**
         * Uses matches(), so the pattern must cover the whole path, not just its end: ".*\.txt"
         * accepts "/a/b.txt", but "\.txt" does not.
         */
        public boolean accept(File f)
        {
            if (f == null) throw new IllegalArgumentException();
            Matcher matcher = this.pattern.matcher(f.getPath());
            return matcher.matches();
        }

        public String getDescription() {
            return this.description;
        }

        /**
         * A path that already matches is returned as is; otherwise the extension is appended
         * verbatim, with no dot added. With pattern ".*\.foo" and ext ".foo", "a" becomes "a.foo"
         * and "a.foo" stays "a.foo".
         */
        public String normalize(String path)
        {
            if (path == null) throw new IllegalArgumentException();
            if (this.pattern.matcher(path).matches())
                return path;
            return new StringBuilder(path).append(ext).toString();
        }
    }
}

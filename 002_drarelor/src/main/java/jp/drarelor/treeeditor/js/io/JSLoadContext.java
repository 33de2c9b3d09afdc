/*
 * Holds what a script-driven load callback works with: the target path, the data store, and the
 * file and status services passed to the parent. It lets the callback create exactly one
 * JSLoadModel, backed by an empty scratch TreeEditorModel on that store. The created model is kept
 * so that subclasses can read it back through getLastModel after the callback runs.
 */
package jp.drarelor.treeeditor.js.io;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.io.ModelStatus;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * 読み込み用コールバックに渡されるコンテキスト。
 * createModel で JSLoadModel を一度だけ生成できる。
 * */
public class JSLoadContext extends JSFileContext
{
    private ToplevelObject owner;
    private String path;
    private DataStore dataStore;
    private JSLoadModel lastModel;

    public JSLoadContext(
            ToplevelObject owner,
            String path,
            FileManager fileManager,
            DataStore dataStore,
            ModelStatus taskStatus)
    {
        super(fileManager, taskStatus);
        if (owner == null || path == null || dataStore == null)
            throw new IllegalArgumentException();
        this.owner = owner;
        this.path = path;
        this.dataStore = dataStore;
        this.lastModel = null;
    }

    public JSModel createModel()
    {
        // A second call fails rather than replacing the first model, so getLastModel refers to the
        // single model the callback built.
        if (this.lastModel != null)
            throw new IllegalStateException();
        TreeEditorModel refModel = new TreeEditorModel(new TreeNode(), this.dataStore);
        JSLoadModel result = new JSLoadModel(owner, refModel);
        this.lastModel = result;
        return result;
    }

    public String getPath() {
        return path;
    }

    public DataStore getDataStore() {
        return this.dataStore;
    }

    protected JSLoadModel getLastModel() {
        return this.lastModel;
    }
}

/*
 * Replaces an attachment's content with a newly read file. It adds nothing to SetFileOp and
 * forwards node, managers, name, modification time and stream unchanged.
 */
package jp.drarelor.treeeditor.attachment;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.SetFileOp;

/** 添付ファイルの内容を置き換える（外部のプログラムで編集されたファイルの取り込み）. 取り消すと元の内容に戻る。
  * <p> スクリプトの添付ファイルの設定と同じ操作（ImageLabelの取り込みがSetImageOpを使うのと同じ）。</p> */
public class SetContentOp extends SetFileOp {

    public SetContentOp(TreeNode node, FileManager fileManager, DataStore dataStore, String filename, long lastModified, InputStream in) throws IOException {
        super(node, fileManager, dataStore, filename, lastModified, in);
    }
}

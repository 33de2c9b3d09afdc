package jp.drarelor.treeeditor.attachment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.op.SingleNodeOpContext;

/** 添付ファイルの内容を置き換える（外部のプログラムで編集されたファイルの取り込み）. 取り消すと元の内容に戻る。 */
public class SetContentOp implements Operation {

	private SingleNodeOpContext context;
	private RichContent newContent;
	private RichContent oldContent;

	/** 呼び出し側はすぐにストリームを閉じるので、ここで読み込んで新しい内容とサムネイルを作っておく。 */
	public SetContentOp(TreeNode node, FileManager fileManager, DataStore dataStore, String filename, long lastModified, InputStream in) throws IOException {
		if (node == null || fileManager == null || dataStore == null || filename == null || in == null)
			throw new IllegalArgumentException();
		this.context = new SingleNodeOpContext(null, node);
		File temp = fileManager.createTempFile();
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				TreeNodeDataManager.copy(in, out);
			} finally {
				TreeNodeDataManager.close(out);
			}
			InputStream contentIn = new BufferedInputStream(new FileInputStream(temp));
			InputStream thumbIn = new BufferedInputStream(new FileInputStream(temp));
			try {
				this.newContent = new AttachedContent(dataStore, filename, lastModified, contentIn, thumbIn);
			} finally {
				TreeNodeDataManager.close(contentIn);
				TreeNodeDataManager.close(thumbIn);
			}
		} finally {
			fileManager.releaseTempFile(temp);
		}
	}

	public void execute(OnFinishHandler handler) {
		TreeNode node = context.getCurrent();
		oldContent = node.getContent();
		node.setContent(newContent);
		handler.finished(this);
	}

	public void undo(OnFinishHandler handler) {
		context.getCurrent().setContent(oldContent);
		handler.finished(this);
	}

	/** ファイルの取り込みは繰り返せない。 */
	public Operation createRepeat() {
		return null;
	}
}

/*
 * Lets tests open and close a real editor window.
 */
package jp.drarelor.treeeditor;

import java.io.File;
import java.lang.reflect.Proxy;

import jp.drarelor.updater.UpdateService;

/**
 * A window made as the program makes one (TreeEditor.createNewFrame), holding a new document.
 */
public class TestFrame {
	/**
	 * The loader is a proxy whose methods all return null. The update service reads
	 * update-site.properties from the working folder. setNewModel then gives the frame a fresh
	 * document.
	 */
	public static TreeEditorFrame create() throws Exception {
		UpdateServiceLoader loader = (UpdateServiceLoader) Proxy.newProxyInstance(TestFrame.class.getClassLoader(),
				new Class<?>[] { UpdateServiceLoader.class }, (proxy, method, args) -> null);
		TreeEditorFrame frame = TreeEditor.createNewFrame(loader,
				new UpdateService(new File("update-site.properties").toURI().toURL()));
		TreeNodeUtil.setNewModel(frame);
		return frame;
	}

	public static void dispose(TreeEditorFrame frame) {
		// The frame is taken off the active list before it is disposed.
		TreeEditor.getActiveFrames().remove(frame);
		frame.dispose();
	}
}

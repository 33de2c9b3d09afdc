/*
 * Default FrameInitializer that hands frame, location, title, model and model context unchanged to
 * TreeNodeUtil.initModel.
 */
package jp.drarelor.treeeditor.io;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class DefaultFrameInitializer implements FrameInitializer {

	@Override
	public void initialize(TreeEditorFrame frame, ModelLocation file, String title, TreeEditorModel model, TreeEditorModelContext modelContext) {
		TreeNodeUtil.initModel(frame, file, title, model, modelContext);
	}
}

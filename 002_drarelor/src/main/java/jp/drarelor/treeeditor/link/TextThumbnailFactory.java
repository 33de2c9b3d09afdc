/*
 * Declares text summaries of a link target, with and without a TaskStatus for progress;
 * URLLinkResolver implements the shorter overload by handing a NullTaskStatus to the longer one.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.io.Link;

/** リンク先を要約テキストで表すファクトリ. */
public interface TextThumbnailFactory extends ThumbnailFactory {

    TargetText createSummary(TreeEditorContext context, TreeEditorModel model, Link url, boolean fast) throws IOException;

    TargetText createSummary(TreeEditorContext context, TreeEditorModel model, Link url, TaskStatus taskStatus, boolean fast) throws IOException;
}

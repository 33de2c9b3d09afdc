/*
 * Declares image previews of a link target, with and without a TaskStatus for progress;
 * FileLinkResolver implements the shorter overload by handing a NullTaskStatus to the longer one.
 */
package jp.drarelor.treeeditor.link;

import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.io.Link;

/** リンク先をサムネイル画像で表すファクトリ. */
public interface ImageThumbnailFactory extends ThumbnailFactory {

    TargetImage createThumbnail(TreeEditorContext context, TreeEditorModel model, Link url, boolean fast) throws IOException;

    TargetImage createThumbnail(TreeEditorContext context, TreeEditorModel model, Link url, TaskStatus taskStatus, boolean fast) throws IOException;
}

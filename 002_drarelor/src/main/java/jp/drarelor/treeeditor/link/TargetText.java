/*
 * Summary text of a link target plus a validity flag, made by TextThumbnailFactory.
 */
package jp.drarelor.treeeditor.link;

/** リンク先の要約テキスト. */
public interface TargetText {

    String getText();

    boolean isValid();
}

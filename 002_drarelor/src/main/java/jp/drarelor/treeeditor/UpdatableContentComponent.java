/*
 * Lets a content component say whether it can take a given RichContent and then take it in place.
 */
package jp.drarelor.treeeditor;

/**
 * 作り直さずに新しい内容へ更新できる内容コンポーネントです。
 */
public interface UpdatableContentComponent {

	public boolean isUpdatable(RichContent content);

	public void update(RichContent content);
}

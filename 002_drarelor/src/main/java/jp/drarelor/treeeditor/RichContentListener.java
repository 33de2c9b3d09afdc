/*
 * Notified with the RichContent that changed.
 */
package jp.drarelor.treeeditor;

public interface RichContentListener {

	public void richContentChanged(RichContent source);
}

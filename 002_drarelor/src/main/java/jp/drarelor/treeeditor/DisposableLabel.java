/*
 * A label that holds resources and must have dispose called when it is no longer used.
 */
package jp.drarelor.treeeditor;

/**
 * 使い終わったら資源を手放すラベルです。
 */
public interface DisposableLabel {

	public void dispose();
}

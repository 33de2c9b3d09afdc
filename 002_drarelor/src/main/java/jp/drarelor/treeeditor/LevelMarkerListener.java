/*
 * Receives column changes from LevelMarker: called after each width change during a resize, and
 * after a move between two indexes.
 */
package jp.drarelor.treeeditor;

/**
 * LevelMarker での列の操作を受け取るリスナです。
 */
public interface LevelMarkerListener {

	public void columnResizing(LevelMarker source);

	public void columnMoving(LevelMarker source, int sourceIndex, int destIndex);
}

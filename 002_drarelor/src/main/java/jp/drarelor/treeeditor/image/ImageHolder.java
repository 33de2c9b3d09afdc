/*
 * Contract through which an image label reads what it shows: a name and tooltip, the whole content
 * stream, the image stream that the thumbnail is made from, and an optional fixed size and trim.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;

/** 画像ラベルが表示・転送するコンテントの窓口. */
public interface ImageHolder {

	boolean isImageContent();

	String getFilename();

	String getToolTipText();

	/** コンテントのファイル全体。 */
	InputStream getContentInputStream(DataStore dataStore) throws IOException;

	/** サムネイルの元になる画像。 */
	InputStream getImageInputStream(DataStore dataStore) throws IOException;

	/** 固定のサムネイルサイズ。nullなら自動。 */
	Dimension getSize();

	/** 切り抜く範囲。nullなら画像全体。 */
	Rectangle getTrim();
}

package jp.drarelor.treeeditor;

import java.awt.Font;
import java.awt.FontMetrics;

import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * Row components implement this so their height follows the document font and style.
 */
public interface RowHeightConfigurable {
	/**
	 * 行の高さを更新します。
	 * @param font ドキュメントフォント
	 * @param style ドキュメントスタイル
	 * @param level ノードの階層
	 * @return フォントの基準メトリック
	 */
	FontMetrics updateRowHeight(Font font, DocumentStyle style, int level);
}

package jp.drarelor.tarp.desktop.ui;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * {@link SelectedValueButton} のボタン上に選択値を描くコンポーネントを与えます。
 */
public interface SelectedValueButtonRenderer {

	/**
	 * @param rect 描画できる領域
	 * @return 描画するコンポーネント, 描かないならnull
	 */
	Component getButtonRendererComponent(SelectedValueButton button, Object value, Rectangle rect);
}

/*
 * Single shared registry of handle renderers, filled in its private constructor and searched by
 * fully qualified class name.
 */
package jp.drarelor.treeeditor.theme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 使えるハンドルの描画クラスの一覧です。
 */
public class HandleRendererRegistry {

	private static final HandleRendererRegistry instance = new HandleRendererRegistry();

	public static HandleRendererRegistry getInstance() {
		return instance;
	}

	private List<HandleRenderer> renderers = new ArrayList<HandleRenderer>();

	private HandleRendererRegistry() {
		renderers.add(new TriangleStyleHandleRenderer());
	}

	public Iterator<HandleRenderer> renderers() {
		return renderers.iterator();
	}

	/**
	 * クラス名で描画クラスを探します。
	 * @param className クラス名(null 可)
	 * @return 見つからなければ既定(最初)の描画クラス
	 */
	public HandleRenderer getRenderer(String className) {
		for (HandleRenderer renderer : renderers) {
			if (renderer.getClass().getName().equals(className))
				return renderer;
		}
		// A null or unknown name falls back to the first registered renderer. Null never matches,
		// since equals(null) is false.
		return renderers.get(0);
	}
}

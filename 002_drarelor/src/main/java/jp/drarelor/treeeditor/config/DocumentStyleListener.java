package jp.drarelor.treeeditor.config;

import jp.drarelor.treeeditor.MetadataDef;

/**
 * DocumentStyleからのイベントを受け取るリスナ。
 */
public interface DocumentStyleListener {

	/** ノードスタイルの変更 **/
	public static final int PROP_NODE_STYLES = 0;
	/** カラースタイルの変更 **/
	public static final int PROP_NODE_COLOR_STYLES = 1;
	/** ノードコンテントの横幅の変更 **/
	public static final int PROP_NODE_CONTENT_WIDTH = 2;
	/** 可視列数の変更 **/
	public static final int PROP_VISIBLE_COLUMNS = 3;
	/** 奇数背景色の変化の変更 **/
	public static final int PROP_CHANGE_ODD_COLOR = 4;
	/** トピック行の分岐点の色の変更 **/
	public static final int PROP_TOPIC_HANDLE_COLOR = 5;
	/** テキスト行の分岐点の色の変更 **/
	public static final int PROP_TEXT_HANDLE_COLOR = 6;
	/** デフォルトのスタイル見本の変更 **/
	public static final int PROP_DEFAULT_STYLE = 7;
	/** チェックボックスの表示・非表示の変更 **/
	public static final int PROP_CHECKBOX_VISIBLE = 8;
	/** 行に分岐を表示するためのクラスの名前の変更 **/
	public static final int PROP_HANDLE_STYLE_CLASSNAME = 9;
	/** 行の下に線を表示するかどうかの変更 **/
	public static final int PROP_LEVEL_LINE_VISIBLE = 10;

	/**
	 * スタイルが変更されたときに呼ばれる。
	 * @param style
	 * @param prop
	 */
	public void styleUpdated(DocumentStyle style, int prop);

	/**
	 * メタデータ定義が追加されたときに呼ばれる。
	 */
	public void metadataDefAdded(DocumentStyle style, MetadataDef metadataDef);

	/**
	 * メタデータ定義が削除されたときに呼ばれる。
	 */
	public void metadataDefRemoved(DocumentStyle style, MetadataDef metadataDef);

	/**
	 * メタデータ定義が変更されたときに呼ばれる。
	 */
	public void metadataDefChanged(DocumentStyle style, MetadataDef metadataDef);

	/**
	 * メタデータ定義が一括変更されたときに呼ばれる。
	 */
	public void metadataDefsUpdated(DocumentStyle style);
}

/*
 * Holds the presentation settings of a tree document, such as per-level node styles, row colour
 * styles, content width, handle colours, checkbox and level-line visibility, and the list of
 * metadata column definitions, and reports changes to registered DocumentStyleListener objects.
 * Per-level lookups clamp the level to the last NodeStyle, so deeper levels reuse the deepest
 * defined style. Several setters return early when the value is unchanged and otherwise fire
 * styleUpdated with the matching PROP_ constant, while metadata edits fire their own callbacks.
 * getFont caches the fonts built for one scale, and setNodeStyles drops that cache. copy moves
 * every setting into another instance through its setters, so listeners on the destination hear
 * about the changes.
 */
package jp.drarelor.treeeditor.config;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.Colors;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.theme.TriangleStyleHandleRenderer;

/**
 * 文書のスタイルを表す。
 */
public class DocumentStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ノードのコンテントのデフォルトの横幅 **/
	public static final int DEFAULT_NODE_CONTENT_WIDTH = 300;

	private static final int DEFAULT_VISIBLE_COLUMNS = -1;

	/** ノードのコンテントの横幅 **/
	private int nodeContentWidth;

	/** ヘッダー以外の可視列数 **/
	private int visibleColumns;

	/** 各レベルのノードスタイルのリスト(最後のレベルより深い場合は最後のものが繰り返し使用される) **/
	private List<NodeStyle> nodeStyles;
	/** 各行の色スタイル **/
	private List<NodeColorStyle> nodeColorStyles;

	/** 現在設定されているフォントの倍率(フォントの倍率が変更されたことのみを検出することを目的とする) **/
	private double currentFontsScale;
	/** 現在設定されているフォント **/
	private Font[] currentFonts;

	/** このアプリケーションで使用できるメタデータ **/
	private MetadataDef[] metadataDefs;

	/** 兄弟行が変化する背景色を設定するかどうか **/
	private boolean changeOddColor;

	/** トピック行の分岐点の色 **/
	private HandleColor topicHandleColor;

	/** テキスト行の分岐点の色 **/
	private HandleColor textHandleColor;

	/** デフォルトのスタイルに用いる行見本 **/
	private TreeNode defaultStyle;

	/** チェックボックスの表示・非表示 **/
	private boolean checkBoxVisible;

	/** 行に分岐を表示するためのクラスの名前 **/
	private String handleStyleClassname;

	/** 行の下に下線を描画するかどうか **/
	private boolean levelLineVisible;


	/** リスナ **/
	private ArrayList<DocumentStyleListener> listeners = new ArrayList<DocumentStyleListener>();

	// ******************************************************************
	// staticメソッド
	// ******************************************************************

	/**
	 * 第一引数に指定されたDocumentStyleオブジェクトの情報を第二引数に指定された
	 * DocumentStyleオブジェクトにコピーする(但し入れ子木構造のデータについては
	 * 浅いコピーのみとする)。
	 * @param source コピー元
	 * @param dest コピー先
	 */
	public static void copy(DocumentStyle source, DocumentStyle dest) {

		// Settings go through the setters, so each one that changes fires its own event on dest,
		// in this order; setNodeStyles also clears dest's font cache.
		dest.setNodeContentWidth(source.getNodeContentWidth());
		dest.setVisibleColumns(source.getVisibleColumns());
		dest.setChangeOddColor(source.isChangeOddColor());

		// ノードスタイルリスト
		ArrayList<NodeStyle> copied = new ArrayList<NodeStyle>();
		List<NodeStyle> nodeStyles = source.getNodeStyles();
		// Each NodeStyle and NodeColorStyle is replaced by the result of its copy() in a fresh
		// list, so dest does not share the source's lists.
		for (int i = 0; i < nodeStyles.size(); i++) {
			NodeStyle sourceNodeStyle = nodeStyles.get(i);
			NodeStyle newNodeStyle = sourceNodeStyle.copy();
			copied.add(newNodeStyle);
		}
		dest.setNodeStyles(copied);

		// 色リスト
		ArrayList<NodeColorStyle> colorCopied = new ArrayList<NodeColorStyle>();
		List<NodeColorStyle> nodeColorStyles = source.getNodeColorStyles();
		for (int i = 0; i < nodeColorStyles.size(); i++) {
			NodeColorStyle sourceNodeStyle = nodeColorStyles.get(i);
			NodeColorStyle newNodeStyle = sourceNodeStyle.copy();
			colorCopied.add(newNodeStyle);
		}
		dest.setNodeColorStyles(colorCopied);

		// setMetadataDefs copies the array itself, but the MetadataDef elements, the handle
		// colours and the default-style TreeNode are the same objects in both styles.
		dest.setMetadataDefs(source.getMetadataDefs());
		dest.setTextHandleColor(source.getTextHandleColor());
		dest.setTopicHandleColor(source.getTopicHandleColor());
		dest.setDefaultStyle(source.getDefaultStyle());
		dest.setCheckBoxVisible(source.isCheckBoxVisible());
		dest.setHandleStyleClassname(source.getHandleStyleClassname());
		dest.setLevelLineVisible(source.isLevelLineVisible());

	}

	/**
	 * デフォルトのドキュメントスタイルを取得する。
	 * @return
	 */
	public static DocumentStyle getDefault() {

		DocumentStyle style = new DocumentStyle();
		// Unlike the constructor, which leaves the handle renderer class name null, the default
		// style names TriangleStyleHandleRenderer.
		style.setHandleStyleClassname(TriangleStyleHandleRenderer.class.getName());
		return style;
	}

	// ******************************************************************
	// コンストラクタ
	// ******************************************************************

	/**
	 * 初期化する。
	 *
	 */
	public DocumentStyle() {

		// Fields are assigned directly here, so no events fire, and the listener list is still
		// empty at this point.
		this.nodeContentWidth = DEFAULT_NODE_CONTENT_WIDTH;
		this.visibleColumns = DEFAULT_VISIBLE_COLUMNS;

		// Starts with ten levels, the first with a larger font; see createDefaultNodeStyles.
		this.nodeStyles = createDefaultNodeStyles();	// デフォルトのノードスタイルを生成する
		this.nodeColorStyles = Colors.createDefaultNodeColorStyles();	// デフォルトの色スタイルを生成する
		this.currentFontsScale = 1;
		this.currentFonts = null;

		this.metadataDefs = new MetadataDef[0];

		this.changeOddColor = true;

		this.topicHandleColor = HandleColor.getDefaultTopicColor();
		this.textHandleColor = HandleColor.getDefaultTextColor();

		this.defaultStyle = null;
		this.checkBoxVisible = true;
		this.handleStyleClassname = null;

		levelLineVisible = true;
	}

	// ******************************************************************
	// メソッド
	// ******************************************************************

	/**
	 * リスナを追加する。
	 * @param l
	 */
	public void addDocumentStyleListener(DocumentStyleListener l) {

		if (l == null) {
			throw new IllegalArgumentException();
		}

		// The same listener may be added more than once and is then notified once per
		// registration.
		this.listeners.add(l);
	}

	/**
	 * リスナを削除する。
	 * @param l
	 */
	public void removeDocumentStyleListener(DocumentStyleListener l) {

		if (l == null) {
			throw new IllegalArgumentException();
		}

		// Removes one registration only, and does nothing if the listener is absent.
		this.listeners.remove(l);
	}

	/**
	 * このオブジェクトのコピーを取得する。
	 * @return
	 */
	public DocumentStyle copy() {

		// The new instance starts with defaults and has no listeners, so the events fired while
		// copy overwrites its settings reach no one.
		DocumentStyle newStyle = new DocumentStyle();
		copy(this, newStyle);
		return newStyle;
	}

	// ------------------------------------------------------------------
	// アクセッサ・ミューテータ
	// ------------------------------------------------------------------

	/**
	 * ノードのコンテントの横幅を取得する。
	 * @return
	 */
	public int getNodeContentWidth() {
		return this.nodeContentWidth;
	}

	/**
	 * ノードのコンテントの横幅を設定する。
	 * @param nodeContentWidth
	 */
	public void setNodeContentWidth(int nodeContentWidth) {
		// Setting the current value again returns here without notifying listeners.
		if (this.nodeContentWidth == nodeContentWidth) {
			return;
		}
		this.nodeContentWidth = nodeContentWidth;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_NODE_CONTENT_WIDTH);
	}

	/**
	 * ヘッダー以外の可視列数を取得する。
	 * @return
	 */
	public int getVisibleColumns() {
		return this.visibleColumns;
	}

	/**
	 * ヘッダー以外の可視列数を設定する。
	 * @param visibleColumns
	 */
	public void setVisibleColumns(int visibleColumns) {
		if (this.visibleColumns == visibleColumns) {
			return;
		}
		this.visibleColumns = visibleColumns;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_VISIBLE_COLUMNS);
	}

	/**
	 * 兄弟行背景色が変化する背景色を設定するかどうかを取得する。
	 * @return
	 */
	public boolean isChangeOddColor() {
		return this.changeOddColor;
	}

	/**
	 * 兄弟行背景色が変化する背景色を設定するかどうかを設定する。
	 * @param changeOddColor
	 */
	public void setChangeOddColor(boolean changeOddColor) {
		if (this.changeOddColor == changeOddColor) {
			return;
		}
		this.changeOddColor = changeOddColor;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_CHANGE_ODD_COLOR);
	}

	/**
	 * 各レベルのノードスタイルのリスト(最後のレベルより深い場合は最後のものが繰り返し使用される)を取得する。
	 * @return
	 */
	public List<NodeStyle> getNodeStyles() {
		return this.nodeStyles;
	}

	/**
	 * 各レベルのノードスタイルのリスト(最後のレベルより深い場合は最後のものが繰り返し使用される)を設定する。
	 * @param nodeStyles
	 */
	public void setNodeStyles(List<NodeStyle> nodeStyles) {
		// The list is stored as given, not copied; clearing currentFonts makes the next getFont
		// rebuild the fonts from the new styles.
		this.nodeStyles = nodeStyles;
		this.currentFonts = null;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_NODE_STYLES);
	}

	/**
	 * 各行の色スタイルを取得する。
	 * @return
	 */
	public List<NodeColorStyle> getNodeColorStyles() {
		return this.nodeColorStyles;
	}

	/**
	 * 各行の色スタイルを設定する。
	 * @param nodeColorStyles
	 */
	public void setNodeColorStyles(List<NodeColorStyle> nodeColorStyles) {
		// Stored as given and always announced, even when the same list is passed again.
		this.nodeColorStyles = nodeColorStyles;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_NODE_COLOR_STYLES);
	}

	/**
	 * 全ノードステータスのフォント配列を取得する。
	 * @param scale フォントの倍率
	 * @return
	 */
	public Font[] getFonts(double scale) {

		// One font per defined level, with the size scaled and truncated toward zero: size 18 at
		// scale 1.5 gives 27, and size 12 at scale 1.1 gives 13.
		ArrayList<Font> fonts = new ArrayList<Font>();
		for (int i = 0; i < this.nodeStyles.size(); i++) {
			NodeStyle nodeStyle = this.nodeStyles.get(i);

			Font font = new Font(nodeStyle.getFontName(), nodeStyle.getFontStyle(), (int)(nodeStyle.getFontSize() * scale));

			fonts.add(font);
		}
		return fonts.toArray(new Font[0]);
	}

	/**
	 * 指定されたレベルのフォントを取得する。
	 * @param scale フォントの倍率
	 * @param level レベル
	 * @return
	 */
	public Font getFont(double scale, int level) {

		// スケールと最新の取得フォントを比較する
		Font[] fonts = null;
		// The cache is reused only for exactly the same scale; any other scale rebuilds the array
		// and replaces the cache, so alternating between two scales rebuilds it each time.
		if (scale == this.currentFontsScale && this.currentFonts != null) {
			// フォントが変更されていない場合
			fonts = this.currentFonts;
		} else {
			// フォントが変更されている場合格納する
			fonts = getFonts(scale);
			this.currentFonts = fonts;
			this.currentFontsScale = scale;
		}

		// Levels past the last defined style use the last font, as getNodeStyle does for other
		// per-level values; with the ten default styles, level 12 gets fonts[9].
		if (level < fonts.length) {
			return fonts[level];
		} else {
			return fonts[fonts.length - 1];
		}
	}

	/**
	 * 指定された階層に於けるインデント幅を取得する。
	 * @param level 階層
	 * @return
	 */
	public int getIndentSize(int level) {

		// Sums the indents of the levels above the given one: level 0 gives 0, and level 3 adds
		// the indents of styles 0, 1 and 2, each looked up with getNodeStyle's clamping.
		int result = 0;
		for (int i = 0; i < level; i++) {
			result += this.getNodeStyle(i).getIndentSize();
		}

		return result;
	}

	/**
	 * 指定された階層に於ける行の上下上方の幅を取得する。
	 * @param level
	 * @param metrics LineMarginを計算する際のフォントのメトリクス
	 * @return
	 */
	public int getLineMargin(int level, FontMetrics metrics) {

		if (metrics == null) {
			throw new IllegalArgumentException();
		}

		NodeStyle style = getNodeStyle(level);

		// The style's line margin is a factor of the font height, truncated: 0.5 with a 17-pixel
		// height gives 8.
		return (int)(style.getLineMargin() * metrics.getHeight());
	}

	/**
	 * 指定された階層に於ける行の上下の幅を取得する。
	 * @param level
	 * @return
	 */
	public double getLineSpacer(int level) {

		NodeStyle style = getNodeStyle(level);

		return style.getLineSpacer();
	}

	/**
	 * 定義済みメタデータのリストを取得する。
	 * @return
	 */
	public MetadataDef[] getMetadataDefs() {
		return this.metadataDefs;
	}

	/**
	 * 定義済みメタデータを設定する。
	 * @param metadataDefs
	 */
	public void setMetadataDefs(MetadataDef[] metadataDefs) {

		if (metadataDefs == null) {
			throw new IllegalArgumentException();
		}

		// The caller's array is copied element by element, so later changes to that array do not
		// reach this style; the elements themselves are shared.
		this.metadataDefs = new MetadataDef[metadataDefs.length];
		for (int i = 0; i < metadataDefs.length; i++) {
			this.metadataDefs[i] = metadataDefs[i];
		}

		// リスナに通知する
		fireMetadataDefsUpdated();
	}

	/**
	 * 定義済みメタデータを追加する。
	 * @param metadataDef
	 */
	public void addMetadataDef(MetadataDef metadataDef) {

		if (metadataDef == null) {
			throw new IllegalArgumentException();
		}

		// The array is rebuilt as a list, extended and turned back into a new array; duplicates
		// are not checked.
		ArrayList<MetadataDef> defList = createMetadataDefList();
		defList.add(metadataDef);
		this.metadataDefs = defList.toArray(new MetadataDef[0]);

		// 追加されたことをリスナに通知する
		fireMetadataDefAdded(metadataDef);
	}

	/**
	 * 定義済みメタデータを削除する。
	 * @param metadataDef
	 */
	public void removeMetadataDef(MetadataDef metadataDef) {

		if (metadataDef == null) {
			throw new IllegalArgumentException();
		}

		ArrayList<MetadataDef> defList = createMetadataDefList();
		// The position is found by name, width and visibility rather than by identity, so an equal
		// but distinct definition removes the matching entry; no match throws
		// IllegalArgumentException.
		int index = metadataDefIndexOf(metadataDef);
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		defList.remove(index);
		this.metadataDefs = defList.toArray(new MetadataDef[0]);

		// 削除されたことをリスナに通知する
		fireMetadataDefRemoved(metadataDef);
	}

	/**
	 * 定義済みメタデータを更新する。
	 * @param index 更新インデックス
	 * @param metadataDef 更新値
	 */
	public void updateMetadataDef(int index, MetadataDef metadataDef) {

		if (metadataDef == null) {
			throw new IllegalArgumentException();
		}

		// Writes into the existing array in place; an index outside 0 to length - 1 throws
		// ArrayIndexOutOfBoundsException before any event fires.
		this.metadataDefs[index] = metadataDef;

		// 変更を通知する
		fireMetadataDefChanged(metadataDef);
	}

	/**
	 * 定義済みメタデータを移動する。
	 * @param metadataDef メタデータ定義
	 * @param index 変更インデックス
	 */
	public void moveMetadataDef(MetadataDef metadataDef, int index) {

		if (metadataDef == null) {
			throw new IllegalArgumentException();
		}

		ArrayList<MetadataDef> defList = createMetadataDefList();
		// index is applied after the definition leaves the list: for [A, B, C], moving A to 1
		// gives [B, A, C], while an index of 2 or more, at least size - 1, appends it to give [B,
		// C, A].
		if (index >= defList.size() - 1) {
			defList.remove(metadataDef);
			defList.add(metadataDef);
		} else {
			defList.remove(metadataDef);
			defList.add(index, metadataDef);
		}
		this.metadataDefs = defList.toArray(new MetadataDef[0]);

		// 変更を通知する
		fireMetadataDefChanged(metadataDef);
	}

	/**
	 * 指定されたメタデータ定義のインデックスを取得する(存在しない場合-1)。
	 * @param metadataDef
	 * @return
	 */
	public int metadataDefIndexOf(MetadataDef metadataDef) {

		if (metadataDef == null) {
			throw new IllegalArgumentException();
		}

		// Returns the first match, so among definitions equal by name, width and visibility only
		// the earliest index is reported.
		ArrayList<MetadataDef> defList = createMetadataDefList();
		for (int i = 0; i < defList.size(); i++) {
			MetadataDef targetDef = defList.get(i);
			if (equalsMetadataDef(targetDef, metadataDef)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * トピック行の分岐点の色を取得する。
	 * @return
	 */
	public HandleColor getTopicHandleColor() {
		return topicHandleColor;
	}

	/**
	 * トピック行の分岐点の色を設定する。
	 * @param topicHandleColor
	 */
	public void setTopicHandleColor(HandleColor topicHandleColor) {

		// The value is not compared with the current one, so setting the same colour again still
		// notifies listeners.
		if (topicHandleColor == null) {
			throw new IllegalArgumentException();
		}

		this.topicHandleColor = topicHandleColor;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_TOPIC_HANDLE_COLOR);
	}

	/**
	 * テキスト行の分岐点の色を取得する。
	 * @return
	 */
	public HandleColor getTextHandleColor() {
		return textHandleColor;
	}

	/**
	 * テキスト行の分岐点の色を設定する。
	 * @param textHandleColor
	 */
	public void setTextHandleColor(HandleColor textHandleColor) {

		if (textHandleColor == null) {
			throw new IllegalArgumentException();
		}

		this.textHandleColor = textHandleColor;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_TEXT_HANDLE_COLOR);
	}

	/**
	 * デフォルトのスタイルに用いる行見本を取得する。
	 * @return
	 */
	public TreeNode getDefaultStyle() {
		return defaultStyle;
	}

	/**
	 * デフォルトのスタイルに用いる行見本を設定する(変更イベントは通知しない)。
	 * @param defaultStyle
	 */
	public void setDefaultStyle(TreeNode defaultStyle) {
		// No event fires for this change, and null is accepted.
		this.defaultStyle = defaultStyle;
	}

	/**
	 * チェックボックスが表示されるかどうかを取得する。
	 * @return
	 */
	public boolean isCheckBoxVisible() {
		return checkBoxVisible;
	}

	/**
	 * チェックボックスの表示・非表示を設定する。
	 * @param checkBoxVisible
	 */
	public void setCheckBoxVisible(boolean checkBoxVisible) {

		if (this.checkBoxVisible == checkBoxVisible) {
			return;
		}

		this.checkBoxVisible = checkBoxVisible;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_CHECKBOX_VISIBLE);
	}

	/**
	 * 行に分岐を表示するためのクラスの名前を取得する。
	 * @return
	 */
	public String getHandleStyleClassname() {
		return handleStyleClassname;
	}

	/**
	 * 行に分岐を表示するためのクラスの名前を設定する。
	 * @param handleStyleClassname
	 */
	public void setHandleStyleClassname(String handleStyleClassname) {

		// Null-aware equality: two nulls, or an equal non-null name, count as unchanged and fire
		// nothing.
		if (handleStyleClassname == null && this.handleStyleClassname == null) {
			return;
		}
		if (handleStyleClassname != null && handleStyleClassname.equals(this.handleStyleClassname)) {
			return;
		}

		this.handleStyleClassname = handleStyleClassname;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_HANDLE_STYLE_CLASSNAME);
	}

	/**
	 * 行の下に下線を描画するかどうかを取得する。
	 * @return
	 */
	public boolean isLevelLineVisible() {
		return levelLineVisible;
	}

	/**
	 * 行の下に下線を描画するかどうかを設定する。
	 * @param levelLineVisible
	 */
	public void setLevelLineVisible(boolean levelLineVisible) {

		if (this.levelLineVisible == levelLineVisible) {
			return;
		}

		this.levelLineVisible = levelLineVisible;
		// 変更イベントの通知
		fireStyleUpdated(DocumentStyleListener.PROP_LEVEL_LINE_VISIBLE);
	}

	// ------------------------------------------------------------------
	// その他
	// ------------------------------------------------------------------

	/**
	 * 各レベルのノードスタイルリストを生成する。
	 * @return
	 */
	private List<NodeStyle> createDefaultNodeStyles() {

		// Index 0 is the root level with font size 18, and indexes 1 to 9 keep NodeStyle's own
		// defaults.
		ArrayList<NodeStyle> nodeStyles = new ArrayList<NodeStyle>();
		NodeStyle rootNodeStyle = new NodeStyle();
		// ルートレベルのフォントを大きくする
		rootNodeStyle.setFontSize(18);
		nodeStyles.add(rootNodeStyle);
		for (int i = 0; i < 9; i++) {
			NodeStyle nodeStyle = new NodeStyle();
			nodeStyles.add(nodeStyle);
		}

		return nodeStyles;
	}

	/**
	 * リスナに変更イベントを通知する。
	 * @param prop
	 */
	private void fireStyleUpdated(int prop) {
		// Listeners are called in registration order straight from the live list, unlike the
		// metadata notifications, which iterate a snapshot array.
		for (int i = 0; i < this.listeners.size(); i++) {
			DocumentStyleListener l = this.listeners.get(i);
			l.styleUpdated(this, prop);
		}
	}

	/**
	 * メタデータ定義のリストを取得する。
	 * @return
	 */
	private ArrayList<MetadataDef> createMetadataDefList() {
		// A modifiable list copy lets add, remove and insert work before the result is turned back
		// into an array.
		ArrayList<MetadataDef> ret = new ArrayList<MetadataDef>();
		for (int i = 0; i < this.metadataDefs.length; i++) {
			ret.add(this.metadataDefs[i]);
		}
		return ret;
	}

	/**
	 * リスナに通知する。
	 * @param def
	 */
	private void fireMetadataDefAdded(MetadataDef def) {
		if (def == null) {
			throw new IllegalArgumentException();
		}

		// Listeners are copied to an array first, so one that adds or removes listeners during its
		// callback does not change who is notified in this round.
		DocumentStyleListener[] l = this.listeners.toArray(new DocumentStyleListener[0]);
		for (int i = 0; i < l.length; i++) {
			l[i].metadataDefAdded(this, def);
		}
	}

	/**
	 * リスナに通知する。
	 * @param def
	 */
	private void fireMetadataDefRemoved(MetadataDef def) {
		if (def == null) {
			throw new IllegalArgumentException();
		}

		DocumentStyleListener[] l = this.listeners.toArray(new DocumentStyleListener[0]);
		for (int i = 0; i < l.length; i++) {
			l[i].metadataDefRemoved(this, def);
		}
	}

	/**
	 * リスナに通知する。
	 * @param def
	 */
	private void fireMetadataDefChanged(MetadataDef def) {
		if (def == null) {
			throw new IllegalArgumentException();
		}

		DocumentStyleListener[] l = this.listeners.toArray(new DocumentStyleListener[0]);
		for (int i = 0; i < l.length; i++) {
			l[i].metadataDefChanged(this, def);
		}
	}

	/**
	 * リスナに通知する。
	 */
	private void fireMetadataDefsUpdated() {

		DocumentStyleListener[] l = this.listeners.toArray(new DocumentStyleListener[0]);
		for (int i = 0; i < l.length; i++) {
			l[i].metadataDefsUpdated(this);
		}
	}

	/**
	 * ノードスタイルを取得する。
	 * @param level
	 * @return
	 */
	private NodeStyle getNodeStyle(int level) {

		// Levels at or beyond the list size reuse the last style.
		if (level >= this.nodeStyles.size()) {
			return this.nodeStyles.get(this.nodeStyles.size() - 1);
		} else {
			return this.nodeStyles.get(level);
		}
	}

	/**
	 * 変数A, Bが等しいかどうかを調べる。
	 * @param o1 変数A
	 * @param o2 変数B
	 * @return
	 */
	private boolean equals(Object o1, Object o2) {
		// Two nulls count as equal, exactly one null as unequal; otherwise the first object's
		// equals decides.
		if (o1 == null) {
			if (o2 == null) {
				return true;
			} else {
				return false;
			}
		} else {
			if (o2 == null) {
				return false;
			} else {
				return o1.equals(o2);
			}
		}
	}

	/**
	 * MetadataDef同士の比較を行う。
	 * @param mt1
	 * @param mt2
	 * @return
	 */
	private boolean equalsMetadataDef(MetadataDef mt1, MetadataDef mt2) {

		if (mt1 == null || mt2 == null) {
			throw new IllegalArgumentException();
		}

		// Only name, width and visibility take part in the comparison; other properties of
		// MetadataDef, if any, are ignored.
		if (!equals(mt1.getName(), mt2.getName())) {
			return false;
		}
		if (mt1.getWidth() != mt2.getWidth()) {
			return false;
		}
		if (mt1.isVisible() != mt2.isVisible()) {
			return false;
		}

		return true;
	}

}

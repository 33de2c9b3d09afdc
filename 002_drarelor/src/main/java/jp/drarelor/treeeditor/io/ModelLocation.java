package jp.drarelor.treeeditor.io;

/**
 * ドキュメントの場所です。toString() はパス文字列を返し、ModelTypeManager.getLocation で元に戻せます。
 * 同じ場所を指すものは equals で等しくなります。
 */
public interface ModelLocation {

	/**
	 * 親ディレクトリのパスを返します (無い場合は null)。
	 */
	public String getParentPath();

	/**
	 * 表示用の名前を返します。
	 */
	public String getDescription();

	/**
	 * リンク解決の基準となるパスを返します。
	 */
	public ModelPath getPath();
}

package jp.drarelor.common.xml;

import java.io.IOException;

/**
 * 要素をシリアライズするときに用いるシリアライザを示すインターフェースです。
 */
public interface ElementSerializer {
	/**
	 * この要素シリアライザが担当する要素名を取得する。
	 * @return 要素名
	 */
	public String getElementName();

	/**
	 * 要素をシリアライズする。
	 * @param childWriter ライター
	 * @throws IOException
	 */
	public void serialize(XMLSerializerWriter childWriter) throws IOException;
}

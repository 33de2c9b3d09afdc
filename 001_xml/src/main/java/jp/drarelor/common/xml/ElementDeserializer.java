package jp.drarelor.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface ElementDeserializer {
	/**
	 * この要素シリアライザが担当する要素名を取得する。
	 * @return 要素名
	 */
	public String getElementName();
	/**
	 * 子要素に対応する要素デシリアライザを取得する。
	 * @param name 子要素名
	 * @param attributes 子要素の属性
	 * @return 子要素デシリアライザ。対応しない要素の場合はnull
	 */
	public ElementDeserializer getChildElementDeserializer(String name, Attributes attributes) throws SAXException;
	/**
	 * 要素内のテキストノードのデシリアライズを行う。
	 * @param text テキストノードの内容
	 */
	public void readTextNode(String text) throws SAXException;

	public void endElement() throws SAXException;
}

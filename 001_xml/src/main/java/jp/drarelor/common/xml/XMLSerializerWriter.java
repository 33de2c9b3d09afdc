package jp.drarelor.common.xml;

import java.io.IOException;

/**
 * XMLをシリアライズするときにデータが置き換わるjavaクラスなどから
 * XMLを出力するときに使うインターフェースです。
 */
public interface XMLSerializerWriter {
  /**
   * 要素名を指定して、要素出力開始のタグを出力する。
   * 子要素やテキストノードの出力を意図している場合がこのメソッドを使う。
   * @param elementName 要素名
   */
	public void writeStartTag(String elementName);

  /**
   * attributeを書き出す。
   * このメソッドは<code>writeStartTag()</code>の直後に呼び出されなければならない。
   * @param attribute 属性
   */
	public void writeAttribute(Attribute attribute);

  /**
   * 複数のattributeを書き出す。
   * このメソッドは<code>writeStartTag()</code>の直後に呼び出されなければならない。
   * @param attributes 属性
   */
	public void writeAttributes(Attribute[] attributes);

	/**
	 * テキストノードを書き出す。
	 * このメソッドは<code>writeStartTag()</code>の直後に呼び出されなければならない。
	 * @param text テキストノードの内容
	 * @throws IOException
	 */
	public void writeTextNode(String text) throws IOException;

	/**
   * 子要素を書き出す。
	 * @param childElementSerializer ElementSerializer
	 * @throws IOException
	 */
	public void writeChildElement(ElementSerializer childElementSerializer) throws IOException;
	
  /**
   * 明示的にこの要素のシリアライズを終了させ、対応する要素終了タグを書き出す。
   * ElementSerializerから呼び出されたときや、ElementSerializerのserializeメソッドが終了した直後、
   * 親のElementSerializerがserializeが返った直後にも自動的に呼び出される。
   * @throws IOException 
   */
	public void writeEndTag() throws IOException;

}

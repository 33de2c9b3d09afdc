/*
 * Writes XML text straight to a Writer: start tags, end tags and leaf elements with optional
 * attributes, escaping attribute values and text. Indentation comes from a counter that callers
 * raise and lower with incrementIndent and decrementIndent around nested content; the begin and
 * end methods never change it themselves. When pretty is false, indents and newlines are skipped,
 * so the output runs on one line. Typed leaf overloads turn colors, dates, numbers and booleans
 * into strings and then share the string paths. Nothing here flushes or closes the Writer.
 */
package jp.drarelor.common.xml;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XMLWriter {
  /**
   * DeserializeUtil.parseDateTime tries this same pattern first, so dates written here read back;
   * with a single S, milliseconds print without padding, so 6 ms gives ".6" and parses back as 6
   * ms.
   */
  public static final String DATE_TIME_MSEC_FORMAT_STRING = "yyyy/MM/dd HH:mm:ss.S Z";

	private Writer writer;
	private int indentLevel = 0;
  // XML文書を整形して出力するかどうか。
	private boolean pretty = true;
	/**
	 * SimpleDateFormat is not thread-safe, so one XMLWriter must not be used from several threads
	 * at once; it formats in the default time zone.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_MSEC_FORMAT_STRING);

	public XMLWriter(Writer writer) {
		this.writer = writer;
	}

	public Writer getWriter () {
		return this.writer;
	}

	/**
	 * 整形したときのフォーマットで出力するかどうかを設定する。
	 * @param pretty 整形して出力する場合はtrue
	 */
	public void setPretty(boolean pretty) {
	  this.pretty = pretty;
	}

	/**
	 * 整形したときのフォーマットで出力するかどうかを取得する。
	 * @return 整形済みの場合はtrue
	 */
	public boolean isPretty() {
	  return pretty;
	}

	public void incrementIndent() {
		++indentLevel;
	}

	public void decrementIndent() {
		--indentLevel;
		// Extra decrements are absorbed at zero, so an unmatched call cannot produce a negative
		// indent.
		if (indentLevel < 0) {
			indentLevel = 0;
		}
	}

	/**
	 *
	 * @param tagName タグ名
	 * @throws IOException
	 */
	public void writeBeginElement(String tagName) throws IOException {
		// An empty array rather than null is passed because writeElement reads attributes.length.
		writeBeginElement(tagName, new Attribute[0]);
	}

	/**
	 *
	 * @param tagName タグ名
	 * @param attributes
	 * @throws IOException
	 */
	public void writeBeginElement(String tagName, Attribute[] attributes)
			throws IOException {
		writeElement(tagName, attributes, false, null);
	}

	/**
	 *
	 * @param tagName タグ名
	 * @param attributes
	 * @throws IOException
	 */
	public void writeLeafElement(String tagName, Attribute[] attributes)
			throws IOException {
		writeElement(tagName, attributes, true, null);
	}

	public void writeLeafElement(String tagName, Attribute[] attributes, String value)
	    throws IOException {
		writeElement(tagName, attributes, true, value);
	}

	public void writeLeafElement(String tagName, Attribute[] attributes, Color color)
	    throws IOException {
		writeElement(tagName, attributes, true, color2String(color));
	}

	public void writeLeafElement(String tagName, Attribute[] attributes, boolean value)
	    throws IOException {
		writeElement(tagName, attributes, true, String.valueOf(value));
	}

	public void writeLeafElement(String tagName, Attribute[] attributes, long value)
	    throws IOException {
		writeElement(tagName, attributes, true, String.valueOf(value));
	}

	public void writeLeafElement(String tagName, Attribute[] attributes, double value)
	    throws IOException {
		writeElement(tagName, attributes, true, String.valueOf(value));
	}

	public void writeLeafElement(String tagName, Attribute[] attributes, Date value)
	    throws IOException {
		writeElement(tagName, attributes, true, dateTimeFormat.format(value));
	}

	/**
	 * A leaf with a null or empty value becomes a self-closing tag, a leaf with a value is written
	 * as open tag, escaped text and close tag on one line, and a non-leaf writes only the open
	 * tag, leaving the caller to call writeEndElement later. Attribute names are written unescaped
	 * and every attribute value must be non-null.
	 */
	private void writeElement(String tagName, Attribute[] attributes, boolean leaf, String value)
	    throws IOException {
		writeIndent();
		writer.write("<");
		writer.write(tagName);
		if (attributes.length > 0) {
			for (int i = 0; i < attributes.length; i++) {
				writer.write(" ");
				writer.write(attributes[i].getName());
				writer.write("=\"");
				writer.write(escapeString(attributes[i].getValue()));
				writer.write("\"");
			}
		}

		// Example: ("a", none, true, "") gives "<a/>", while ("a", none, true, "x<y") gives
		// "<a>x&lt;y</a>".
		if (leaf && (value == null || value.length() == 0)) {
			writer.write("/>");
			writeNewLine();
		} else if (leaf && value != null && value.length() > 0){
			writer.write(">");
			writer.write(escapeString(value));
			writer.write("</");
			writer.write(tagName);
			writer.write(">");
			writeNewLine();
		} else {
			writer.write(">");
			writeNewLine();
		}
	}

	/**
	 * 要素の文字列が終わることを書き出す。
	 * @param tagName タグ名
	 * @throws IOException
	 */
	public void writeEndElement(String tagName) throws IOException {
		// The current indent level is used, so callers decrement before this call to line the end
		// tag up with its start tag.
		writeIndent();
		writer.write("</");
		writer.write(tagName);
		writer.write(">");
		writeNewLine();
	}

	/**
	 *
	 * @param tagName タグ名
	 * @param color カラー値
	 * @throws IOException
	 */
	public void writeLeafElement(String tagName, Color color) throws IOException {
		writeLeafElement(tagName, color2String(color));
	}

	/**
	 *
	 * @param tagName タグ名
	 * @param value
	 * @throws IOException
	 */
	public void writeLeafElement(String tagName, boolean value) throws IOException {
		writeLeafElement(tagName, String.valueOf(value));
	}

	/**
	 *
	 * @param tagName タグ名
	 * @param value
	 * @throws IOException
	 */
	public void writeLeafElement(String tagName, long value) throws IOException {
		writeLeafElement(tagName, String.valueOf(value));
	}

	/**
	 *
	 * @param tagName タグ名
	 * @param value
	 * @throws IOException
	 */
	public void writeLeafElement(String tagName, double value) throws IOException {
		writeLeafElement(tagName, String.valueOf(value));
	}

	/**
	 *
	 * @param tagName タグ名
	 * @param value
	 * @throws IOException
	 */
	public void writeLeafElement(String tagName, Date value) throws IOException {
	  writeLeafElement(tagName, dateTimeFormat.format(value));
	}

	/**
	 *
	 * @param tagName タグ名
	 * @param value
	 * @throws IOException
	 */
	public void writeLeafElement(String tagName, String value) throws IOException {
		writeIndent();
		if (value == null || value.length() == 0) {
			writer.write("<");
			writer.write(tagName);
			writer.write("/>");
			writeNewLine();
		} else {
			writer.write("<");
			writer.write(tagName);
			writer.write(">");
			writer.write(escapeString(value));
			writer.write("</");
			writer.write(tagName);
			writer.write(">");
			writeNewLine();
		}
	}

	/**
	 * カラー値を文字列形式に変換する。
	 * @param color カラー値
	 * @return 文字列形式のカラー値, 形式はColor.getRGB()の値の16進表記
	 */
	protected String color2String(Color color) {
		// getRGB packs alpha, red, green and blue into one int and toHexString prints it unsigned
		// without leading zeros: opaque red 0xFFFF0000 becomes "ffff0000".
		// DeserializeUtil.parseColor reads this back through a long and casts it to int, which
		// restores the sign.
		return Integer.toHexString(color.getRGB());
	}

	/**
	 * 文字列をエスケープする。
	 * @param text エスケープしたい文字列
	 * @return エスケープ済みの文字列
	 */
	protected String escapeString(String text) {
		// The ampersand must be replaced first, or the ampersands added by the later replacements
		// would be escaped again; "a<b" becomes "a&lt;b".
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("\"", "&quot;");
		text = text.replaceAll("'", "&apos;");
		return text;
	}

	/**
	 * 整形出力時のみ改行を出力する。
	 * @throws IOException
	 */
	protected void writeNewLine() throws IOException {
	  if (!pretty) {
      return;
    }
		writer.write("\n");
	}

	/**
	 * 現在のインデント数と同じ数のインデントを出力する。
	 * @throws IOException
	 */
	protected void writeIndent() throws IOException {
	  if (!pretty) {
      return;
    }
		// Two spaces per level, so level 3 writes six spaces.
		int n = indentLevel * 2;
		for (int i = 0; i < n; ++i) {
			writer.write(" ");
		}
	}
}

/*
 * Writes one element whose only content is a text value, taken either from a fixed string made
 * when the value is set or from a ValueReader asked only when serialize runs. The text and reader
 * fields are kept mutually exclusive by the setters, and serialize prefers text, then the reader,
 * else it writes an element with no content. A reader can also suppress the element entirely
 * through isFilter.
 */
package jp.drarelor.common.xml;

import java.awt.Color;
import java.io.IOException;
import java.util.Date;

/**
 * テキスト内容を表すだけのシンプルなXML要素をシリアライズするためのクラスです。
 * 例えば<code>&lt;name>テキスト&lt;/name></code> のようなタグをシリアライズします。
 */
public class TextElementSerializer implements ElementSerializer {
	/**
	 * Supplies the element's text lazily: getValue is called only at serialize time, and only when
	 * isFilter returned false.
	 */
	public static abstract class ValueReader {
		public abstract String getValue();
		/**
		 * Default keeps the element; overriding this to return true makes serialize write nothing
		 * at all, not even empty tags.
		 */
		public boolean isFilter() {
			return false;
		}
	}

	public static abstract class IntReader extends ValueReader {
		@Override
		public String getValue() {
			return String.valueOf(getIntValue());
		}

		public abstract int getIntValue();
	}

  public static abstract class LongReader extends ValueReader {
    @Override
    public String getValue() {
      return String.valueOf(getLongValue());
    }
    
    public abstract long getLongValue();
  }

	public static abstract class BooleanReader extends ValueReader {
		@Override
		public String getValue() {
			return String.valueOf(getBooleanValue());
		}

		public abstract boolean getBooleanValue();
	}

	public static abstract class DoubleReader extends ValueReader {
		@Override
		public String getValue() {
			return String.valueOf(getDoubleValue());
		}

		public abstract double getDoubleValue();
	}

	public static abstract class ColorReader extends ValueReader {
		@Override
		public String getValue() {
			// getRGB packs alpha into the top byte, so an opaque Color.RED gives "ffff0000";
			// colors with alpha below 0x10 lose leading zeros and come out shorter than eight
			// digits.
			return Integer.toHexString(getColor().getRGB());
		}

		public abstract Color getColor();
	}


	public static abstract class DateTimeReader extends ValueReader {
		@Override
		public String getValue() {
			return DateFormatUtil.format(getDate());
		}

		public abstract Date getDate();
	}

	private String elementName;
	/**
	 * At most one of text and reader is non-null after any setter; both null means the element is
	 * written empty.
	 */
	private String text = null;
	private ValueReader reader = null;

	public TextElementSerializer(String elementName, String text) {
		this.elementName = elementName;
		this.text = text;
	}

	public TextElementSerializer(String elementName, int num) {
		this(elementName, String.valueOf(num));
	}

	public TextElementSerializer(String elementName, long num) {
		this(elementName, String.valueOf(num));
	}

	public TextElementSerializer(String elementName, boolean bool) {
		this(elementName, String.valueOf(bool));
	}

	public TextElementSerializer(String elementName, double num) {
		this(elementName, String.valueOf(num));
	}

	public TextElementSerializer(String elementName, Color color) {
		this(elementName, Integer.toHexString(color.getRGB()));
	}

	public TextElementSerializer(String elementName, Date date) {
		this(elementName, DateFormatUtil.format(date));
	}

	/**
	 * Leaves text null, so serialize uses this reader and isFilter consults it.
	 */
	public TextElementSerializer(String elementName, ValueReader reader) {
		this.elementName = elementName;
		this.reader = reader;
	}

	/**
	 * With a fixed text value the element is never filtered; only a reader can veto output.
	 */
	public boolean isFilter() {
		if (reader != null) {
			return reader.isFilter();
		}
		return false;
	}

	/**
	 * この要素シリアライザが担当する要素名を取得する。
	 * @return 要素名
	 */
	public String getElementName() {
		return this.elementName;
	}

	/**
	 * Each setValue replaces any reader, so a later serialize writes this fixed value and isFilter
	 * returns false.
	 */
	public void setValue(String text) {
		this.text = text;
		this.reader = null;
	}

	public void setValue(int num) {
		this.text = String.valueOf(num);
		this.reader = null;
	}

	public void setValue(long num) {
		this.text = String.valueOf(num);
		this.reader = null;
	}

	public void setValue(boolean bool) {
		this.text = String.valueOf(bool);
		this.reader = null;
	}

	public void setValue(double num) {
		this.text = String.valueOf(num);
		this.reader = null;
	}

	public void setValue(Color color) {
		this.text = Integer.toHexString(color.getRGB());
		this.reader = null;
	}

	public void setValue(Date date) {
		this.text = DateFormatUtil.format(date);
		this.reader = null;
	}

	/**
	 * Clearing text matters because serialize checks text first; a leftover string would hide the
	 * reader.
	 */
	public void setReader(ValueReader reader) {
		this.reader = reader;
		this.text = null;
	}

	/**
	 * 要素をシリアライズする。
	 * @param childWriter ライター
	 * @throws IOException
	 */
	public void serialize(XMLSerializerWriter childWriter) throws IOException {

	  // Readerがフィルタ対象とした場合は要素を出力しない。
		if (isFilter()) {
			return;
		}

		// The start tag only records the name; the element is actually written by writeTextNode
		// or, when neither source is set, by writeEndTag as an empty element.
		childWriter.writeStartTag(elementName);
		if (text != null) {
			childWriter.writeTextNode(text);
		} else if (reader != null) {
			childWriter.writeTextNode(reader.getValue());
		}
		// After writeTextNode this writes nothing further, because the leaf element with its text
		// was already emitted.
		childWriter.writeEndTag();
	}

}

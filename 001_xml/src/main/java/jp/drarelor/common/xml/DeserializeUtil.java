package jp.drarelor.common.xml;

import java.awt.Color;
import java.text.ParseException;
import java.util.Date;

import org.xml.sax.SAXException;

public class DeserializeUtil {

	/**
	 * 文字列をlongに変換する。
	 * @param str 文字列
	 * @return 数値
	 * @throws SAXException 数値へのフォーマットエラーが発生した場合
	 */
	public static long parseLong(String str) throws SAXException {
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e)  {
			throw createSAXException("NUMBER FORMAT ERROR: " + e.getMessage(), e);
		}
	}

	/**
	 * 文字列をintに変換する。
	 * @param str 文字列
	 * @return 数値
	 * @throws SAXException 数値へのフォーマットエラーが発生した場合
	 */
	public static int parseInt(String str) throws SAXException {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e)  {
			throw createSAXException("NUMBER FORMAT ERROR: " + e.getMessage(), e);
		}
	}

	/**
	 * 文字列をdoubleに変換する。
	 * @param str 文字列
	 * @return 数値
	 * @throws SAXException 数値へのフォーマットエラーが発生した場合
	 */
	public static double parseDouble(String str) throws SAXException {
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e)  {
			throw createSAXException("NUMBER FORMAT ERROR: " + e.getMessage(), e);
		}
	}

	/**
	 * 文字列をfloatに変換する。
	 * @param str 文字列
	 * @return 数値
	 * @throws SAXException 数値へのフォーマットエラーが発生した場合
	 */
	public static float parseFloat(String str) throws SAXException {
		try {
			return Float.parseFloat(str);
		} catch (NumberFormatException e)  {
			throw createSAXException("NUMBER FORMAT ERROR: " + e.getMessage(), e);
		}
	}

	/**
	 * 文字列をbooleanに変換する。
	 * @param str 文字列
	 * @return 真偽値
	 * @throws SAXException フォーマットエラーが発生した場合
	 */
	public static boolean parseBoolean(String str) throws SAXException {
		try {
			// Any string other than "true" ignoring case, null included, gives false.
			return Boolean.valueOf(str);
		} catch (NumberFormatException e)  {
			throw createSAXException("BOOLEAN FORMAT ERROR: " + e.getMessage(), e);
		}
	}

	/**
	 * ARGBの16進カラーコードからColorに変換する。
	 * @param colorCode カラーコード文字列。Javaで言うとColor.getRGB()の値と同様の形式で
	 * RGB値からint値に変換後、16進数にして文字列化したもの。
	 * @return カラー値
	 * @throws SAXException カラーコードのフォーマットに異常があった場合
	 */
	public static Color parseColor(String colorCode) throws SAXException {
		try {
			// Parsed as a long and then cast, because a colour with alpha at or above 0x80 is
			// written as eight hex digits that exceed Integer.MAX_VALUE. For example, "ff000000"
			// is 4278190080, which the cast turns into -16777216 (opaque black). Only the low 32
			// bits are kept.
			int color = (int)Long.parseLong(colorCode, 16);
			// true takes the top 8 bits as alpha instead of forcing the colour opaque.
			return new Color(color, true);
		} catch (NumberFormatException e) {
			throw createSAXException("COLOR CODE FORMAT ERROR: " + e.getMessage(), e);
		}
	}

  /**
   * 文字列をDateに変換する。
   * @param dateTimeString 文字列である日時
   * @return 日時
   */
	public static Date parseDateTime(String dateTimeString) throws SAXException {
		try {
			// The millisecond form is tried first; only the error from the second form is
			// reported.
			return DateFormatUtil.parse(XMLWriter.DATE_TIME_MSEC_FORMAT_STRING, dateTimeString);
		} catch (ParseException e) {
			try {
				// ミリ秒を含まない形式の場合も考慮
	      return DateFormatUtil.parse("yyyy/MM/dd HH:mm:ss Z", dateTimeString);
			} catch (ParseException e2) {
				throw createSAXException("DATE TIME FORMAT ERROR: " + e2.getMessage(), e2);
			}
		}
	}

	private static SAXException createSAXException(String message, Exception cause) {
		return new SAXException(message, cause);
	}
}

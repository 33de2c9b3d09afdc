/*
 * Formats dates with the pattern in XMLWriter.DATE_TIME_MSEC_FORMAT_STRING and parses text with a
 * pattern the caller gives, building a new SimpleDateFormat on every call.
 */
package jp.drarelor.common.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日時の書式変換。SimpleDateFormatはスレッドセーフでないので呼び出しごとに作る。
 */
public class DateFormatUtil {
	public static String format(Date date) {
		if (date == null)
			throw new IllegalArgumentException();
		return new SimpleDateFormat(XMLWriter.DATE_TIME_MSEC_FORMAT_STRING).format(date);
	}

	public static Date parse(String pattern, String text) throws ParseException {
		if (pattern == null || text == null)
			throw new IllegalArgumentException();
		// Parsing starts at the beginning of text and may ignore trailing characters; text whose
		// start does not match the pattern throws ParseException.
		return new SimpleDateFormat(pattern).parse(text);
	}
}

/*
 * Formats dates with fixed patterns in the China locale; a new SimpleDateFormat is built per call,
 * so the methods can be shared across threads.
 */
package com.telvetia.znjj.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类<br>
 * formatDate 的结果用在文件名里（不含 / 和 :），parseDate 的结果用来显示。
 */
public class DateTool {

	/** 1：日期，2：到秒，5：到毫秒 */
	public static String formatDate(int type, Date date) {
		String pattern;
		switch (type) {
		case 1:
			pattern = "yyyyMMdd";
			break;
		case 2:
			pattern = "yyyyMMddHHmmss";
			break;
		// Any type other than 1 or 2 falls through to milliseconds, so type 5 and unknown types
		// give the same 17-digit string.
		default:
			pattern = "yyyyMMddHHmmssSSS";
			break;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 1：列表里的时间，3：日期 */
	public static String parseDate(int type, long millis) {
		// Every type except 3 gets minute precision, including 1 and unknown values.
		String pattern = type == 3 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}

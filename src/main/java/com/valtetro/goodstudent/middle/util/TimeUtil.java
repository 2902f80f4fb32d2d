/*
 * Gives the current time in milliseconds and formats times as month-day text.
 */
package com.valtetro.goodstudent.middle.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

	/**
	 * 当前时间（毫秒）
	 */
	public static long getDateForLong() {
		return System.currentTimeMillis();
	}

	/**
	 * 今天的日期，格式 MM-dd
	 */
	public static String getDate_MD() {
		return getDate_MM_DD(System.currentTimeMillis());
	}

	/**
	 * 毫秒时间转成 MM-dd
	 */
	public static String getDate_MM_DD(long time) {
		// A new SimpleDateFormat per call avoids sharing one between threads; it uses the device's
		// time zone, and Locale.US keeps digits ASCII, so 5 March gives "03-05".
		return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(time));
	}
}

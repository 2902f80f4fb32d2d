/*
 * Fetches a URL through HttpUtils.get, printing any exception and returning null in its place, so
 * callers must check for null instead of catching.
 */
package com.valtetro.goodstudent.middle.util;

/**
 * GET 请求，出错时返回 null
 */
public class HttpUtil {

	public static String doGet(String url) {
		try {
			return HttpUtils.get(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

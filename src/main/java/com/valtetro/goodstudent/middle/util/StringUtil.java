/*
 * Trims strings, checks mobile numbers and emails with whole-string regexes, and converts line
 * breaks to HTML.
 */
package com.valtetro.goodstudent.middle.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 去掉首尾空白，null 返回 ""
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 11 位手机号
	 */
	public static boolean isMobile(String mobile) {
		// matches needs the whole string to fit: "13800000001" passes, while "12800000001" and
		// "+8613800000001" fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 换行转成 <br/>，其余 html 原样保留；null 返回 ""
	 */
	public static String parseStringToHtml(String str) {
		// "\r\n" is replaced before "\n" so a Windows line break becomes one <br/>, not two; a
		// lone "\r" is left as is.
		return str == null ? "" : str.replace("\r\n", "<br/>").replace("\n", "<br/>");
	}
}

/*
 * Reads and writes string and boolean values in the app's default SharedPreferences, with each
 * setter committing its single change before returning.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 读写
 */
public class PreferenceUtils {

	/**
	 * Each call looks up the default preferences again, so the methods hold no state of their own.
	 */
	public static String getPrefString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	/**
	 * value 为 null 时删除该键
	 */
	public static void setPrefString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread and its success flag is dropped, so a
		// failed write goes unnoticed.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		// Same synchronous commit as setPrefString; the boolean result is ignored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}

/*
 * Reads the screen width in pixels and sets a view's width and height in place.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 设置 view 的宽高（像素）
	 */
	public static void changeWH(View view, int width, int height) {
		// Changes the existing LayoutParams and then sets them back, which makes the view request
		// a new layout; MATCH_PARENT and WRAP_CONTENT work as values too.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
}

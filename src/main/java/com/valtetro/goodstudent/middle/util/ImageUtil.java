/*
 * Decodes a local image file in two passes, first reading only its bounds and then decoding it
 * with a power-of-two sample size picked so the result still covers the screen.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * 按屏幕大小缩小读取本地图片，读不出时返回 null
	 */
	public static Bitmap getBitmapFromPath(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode fills outWidth and outHeight without
		// allocating pixels; for an unreadable file they stay non-positive, the loop never runs,
		// and the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int sampleSize = 1;
		// Doubles the sample size while halving once more still covers the screen in both
		// directions: a 4320x7680 image on a 1080x1920 screen passes at 2 and 4 but fails at 8
		// (540 < 1080), so it decodes at 1080x1920.
		while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
				&& options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
			sampleSize *= 2;
		}
		// The same Options object is reused, so bounds-only mode must be switched off or the
		// second call would also return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}

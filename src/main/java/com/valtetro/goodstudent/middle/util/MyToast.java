/*
 * Shows toasts from any thread by posting the Toast call to the main looper, with showShort and
 * showLong as fixed-duration shortcuts.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示，任何线程都可调用，在主线程显示
 */
public class MyToast {

	public static void show(final Context context, final String text, final int duration) {
		// The toast is always posted, so even a main-thread caller sees it only after the current
		// message finishes; context and text are captured until then.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	public static void showShort(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}
}

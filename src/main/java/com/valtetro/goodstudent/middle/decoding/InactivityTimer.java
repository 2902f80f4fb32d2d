/*
 * Closes an activity after five minutes without a call to onActivity. The constructor starts the
 * countdown. Each onActivity drops the pending close and posts a new one, and shutdown cancels it
 * for good.
 */
package com.valtetro.goodstudent.middle.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描界面长时间没有扫到东西时关闭界面
 */
public class InactivityTimer {
	/* 5 分钟无操作后关闭 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	/**
	 * Bound to the main looper, so activity.finish() always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		// Starts the countdown as soon as the timer is made.
		onActivity();
	}

	/**
	 * 有操作时重新计时
	 */
	public void onActivity() {
		// Removing first keeps a single close pending; without it, an earlier post would still
		// fire at its own time.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	/**
	 * Must be called when the activity goes away, or the pending task still calls finish after the
	 * delay.
	 */
	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}

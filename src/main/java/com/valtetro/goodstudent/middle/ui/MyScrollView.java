/*
 * A ScrollView that reports horizontal swipes to a GuestureListener while passing vertical
 * scrolling to the base class. Each release is compared with the last press, and a move far enough
 * sideways is kept from the scroll handling.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private GuestureListener mGuestureListener;
	private int xDown;
	private int xUp;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int value;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			xDown = (int) event.getX();
			break;

		case MotionEvent.ACTION_UP:
			xUp = (int) event.getX();
			value = xUp - xDown;
			// For example, pressing at x 50 and releasing at x 220 gives 170, which is over 100
			// and positive, so fillingToRinght runs. A listener must be set before such a swipe,
			// because it is called without a null check.
			if (Math.abs(value) > 100) {
				if (value > 0) {
					mGuestureListener.fillingToRinght();
				} else {
					mGuestureListener.fillingToLeft();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			xUp = (int) event.getX();
			value = xUp - xDown;
			// After more than 20 px of sideways travel, returning false keeps this move from the
			// scrolling code.
			if (Math.abs(value) > 20) {
				return false;
			}
			break;

		}
		return super.onTouchEvent(event);
	}

	public GuestureListener getmGuestureListener() {
		return mGuestureListener;
	}

	public void setmGuestureListener(GuestureListener mGuestureListener) {
		this.mGuestureListener = mGuestureListener;
	}

	public interface GuestureListener {

		// 向左滑动手势
		public void fillingToLeft();

		// 向右滑动手势
		public void fillingToRinght();

	}
}

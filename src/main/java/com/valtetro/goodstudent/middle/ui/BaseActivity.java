/*
 * Provides the shared frame for the app's screens. onCreate sets a base layout with a title bar
 * and an empty content container. Subclasses then call setContentLayout and the title and button
 * helpers, which all rely on views found there, so those calls must come after super.onCreate.
 * Volume keys go to the music stream, each resume and pause is reported to the analytics agent and
 * to every registered BackPressHandler, and destroy removes the activity from the application's
 * list.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivity extends Activity {
	/**
	 * Static, so one list is shared by every activity built on this class, and a resume or pause
	 * of any of them notifies all entries.
	 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
	/** 标题布局 */
	private View titleView;
	/** 标题 */
	private TextView tvTitle;
	/** 左边按钮，默认是返回 */
	private Button btnLeft;
	/** 右边按钮 */
	private Button btnRight;
	/** 内容布局 */
	private View contentView;
	private LinearLayout ly_content;
	private AudioManager audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base);
		// Keeps the soft keyboard hidden when the screen opens, even if a field takes focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View includeView = findViewById(R.id.fl_title);
		titleView = includeView.findViewById(R.id.base_rl_title);
		tvTitle = (TextView) includeView.findViewById(R.id.activity_title);
		btnLeft = (Button) includeView.findViewById(R.id.base_btn_back);
		btnRight = (Button) includeView.findViewById(R.id.base_btn_right);
		ly_content = (LinearLayout) findViewById(R.id.base_rl_content);
		audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Returning true consumes the key, so the default handling never sees it; the change
			// always goes to the music stream, plays a sound and shows the volume bar.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND
							| AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND
							| AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mListeners.size() > 0) {// 通知接口完成加载
			for (BackPressHandler bph : mListeners) {
				bph.activityOnResume();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mListeners.size() > 0) {// 通知接口完成加载
			for (BackPressHandler bph : mListeners) {
				bph.activityOnPause();
			}
		}
	}

	public View getTitleView() {
		return titleView;
	}

	public void setTitleView(View titleView) {
		this.titleView = titleView;
	}

	public void setContentLayout(int contentRes) {

		LayoutInflater inflater2 = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root attributes are dropped and the fill-parent
		// params set next decide its size.
		contentView = inflater2.inflate(contentRes, null);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(param);

		// Clears the content view's own background so the base layout shows through.
		contentView.setBackgroundDrawable(null);

		// If the container is missing, nothing is added, but contentView is still kept for
		// getLyContentView.
		if (null != ly_content) {
			ly_content.addView(contentView);
		}

	}

	/**
	 * Adds the given view as it is, without the fill-parent params or the background change that
	 * the resource overload applies.
	 */
	public void setContentLayout(View view) {
		if (null != ly_content) {
			ly_content.addView(view);
		}
	}

	public LinearLayout getContentLayout() {
		return ly_content;
	}

	/**
	 * 返回内容布局View
	 * 
	 * @return
	 */
	public View getLyContentView() {
		return contentView;
	}

	/**
	 * 返回左边按钮
	 * 
	 * @return
	 */
	public Button getBtn_Left() {
		return btnLeft;
	}

	/**
	 * 返回右边按钮
	 * 
	 * @return
	 */
	public Button getBtn_Right() {
		return btnRight;
	}

	/**
	 * 设置标题栏上的文字
	 * 
	 * @param titleString
	 */
	public void setTitle(String titleString) {
		// Like the other helpers below, this does nothing if the base layout lacked the view it
		// needs.
		if (null != tvTitle) {
			tvTitle.setText(titleString);
		}
	}

	/**
	 * 设置标题栏上的文字
	 * 
	 * @param id
	 */
	public void setTitle(int id) {
		if (null != tvTitle) {
			tvTitle.setText(getString(id));
		}
	}

	/**
	 * 设置左边按钮的图片资源id
	 * 
	 * @param backgroundId
	 */
	public void setBtn_LeftResource(int backgroundId) {
		if (null != btnLeft) {
			btnLeft.setBackgroundResource(backgroundId);
		}
	}

	/**
	 * 设置左边按钮的图片资源
	 * 
	 * @param d
	 */
	public void setBtn_LeftResource(Drawable d) {
		if (null != btnLeft) {
			btnLeft.setBackgroundDrawable(d);
		}
	}

	/**
	 * 设置右边的图片资源id
	 * 
	 * @param backgroundId
	 */
	public void setBtn_RightResource(int backgroundId) {
		if (null != btnRight) {
			btnRight.setBackgroundResource(backgroundId);
		}
	}

	/**
	 * 设置右边按钮的图片资源
	 * 
	 * @param d
	 */
	public void setBtn_RightResource(Drawable d) {
		if (null != btnRight) {
			btnRight.setBackgroundDrawable(d);
		}
	}

	/**
	 * 隐藏标题栏
	 */
	public void hideTitleView() {
		if (null != titleView) {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏左边按钮
	 */
	public void hideBtnLeft() {
		if (null != btnLeft) {
			btnLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏右边按钮
	 */
	public void hideBtnRight() {
		if (null != btnRight) {
			btnRight.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the activity from the application's list before the platform teardown runs.
		MyApplication.getInstance().removeActvity(this);
		super.onDestroy();
	}
	/**
	 * Called by every BaseActivity's onResume and onPause through mListeners, not by back presses.
	 */
	public interface BackPressHandler {
		public void activityOnResume();
		public void activityOnPause();
	}
}

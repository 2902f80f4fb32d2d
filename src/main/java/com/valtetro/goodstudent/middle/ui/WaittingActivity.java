/*
 * Shows the player's and the opponent's avatars, plus the opponent's name, for a fixed pause, then
 * hands the match over to ContendActivity. onCreate reads the MATCH_USER and PK_TYPE extras, fills
 * the views and schedules goToContendActivity on a Handler. The runnable forwards the same two
 * extras and finishes this screen. Leaving early through the back key or back button finishes the
 * activity, and onDestroy cancels the pending runnable so no contest screen opens afterwards.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WaittingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Delay in milliseconds before the contest screen opens.
	 */
	private static final int SHOW_TIME_MIN = 3000;
	private UserBean matchUser;
	private int pkType;
	private RoundedView myHead;
	private RoundedView otherHead;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_waitting);
		MyApplication.getInstance().addActvity(this);
		matchUser = (UserBean) getIntent().getSerializableExtra("MATCH_USER");
		pkType = getIntent().getIntExtra("PK_TYPE", 0);
		
		initView();
		handler = new Handler();
		handler.postDelayed(goToContendActivity, SHOW_TIME_MIN);
	}
	
	private void initView() {
		hideTitleView();
		findViewById(R.id.btn_back).setOnClickListener(this);
		myHead = (RoundedView) findViewById(R.id.iv_headPortrait);
		otherHead = (RoundedView) findViewById(R.id.iv_headPortrait_other);
		
		TextView otherName = (TextView) findViewById(R.id.tv_match_username);
		
		// An empty or null path falls back to the bundled default picture; the empty check comes
		// first, but "".equals(null) is false, so null still reaches the second test.
		if ("".equals(Constant.userInfo.imagePath)
				|| Constant.userInfo.imagePath == null) {
			myHead.setImageResource(R.drawable.ic_head_default);
		} else {
			ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath,
					myHead);
		}
		
		// matchUser must be present in the intent, since it is dereferenced here without a check.
		if ("".equals(matchUser.imagePath)
				|| matchUser.imagePath == null) {
			otherHead.setImageResource(R.drawable.default_other_head);
		} else {
			ImageLoader.getInstance().displayImage(matchUser.imagePath,
					otherHead);
		}
		
		// A null nickname falls back to the user name; an empty nickname is shown as it is.
		otherName.setText(matchUser.nickName == null ? matchUser.userName : matchUser.nickName);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	Runnable goToContendActivity = new Runnable() {		
		@Override
		public void run() {
			Intent intent = new Intent(WaittingActivity.this, ContendActivity.class);
			intent.putExtra("MATCH_USER", matchUser);
			intent.putExtra("PK_TYPE", pkType);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(goToContendActivity);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
}

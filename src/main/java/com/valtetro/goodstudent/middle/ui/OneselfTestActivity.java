/*
 * Shows the self-test intro screen, with a guide arrow that bobs up and down. The start button
 * opens VolumeActivity, the back button finishes this screen, and onCreate registers the activity
 * with MyApplication's fighting-activity list.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;

/**
 * 自测参考界面
 */
public class OneselfTestActivity extends BaseActivity {

	private Button startTestButton;
	private Button btn_back;
	private ImageView iv_guidejiantou;
	private final String mPageName = "OneselfTestActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_oneselftest);
		MyApplication.getInstance().addFightingActvity(this);
		// Must run before the animation is built, since it looks up iv_guidejiantou, which the
		// animation is started on.
		initView();
		// The guide arrow moves 18 px down and back, 180 ms each way. INFINITE repeats it
		// forever, and REVERSE makes it return instead of jumping.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				18);
		translateAnimation.setDuration(180);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		iv_guidejiantou.startAnimation(translateAnimation);
	}

	private void initView() {
		setTitle(R.string.title_activity_oneselftest);
		hideBtnRight();
		startTestButton = (Button) findViewById(R.id.btn_startTest);
		iv_guidejiantou = (ImageView) findViewById(R.id.iv_guidejiantou);
		this.btn_back = getBtn_Left();
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OneselfTestActivity.this.finish();
			}
		});
		startTestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the application context, so the new screen is started without a reference
				// to this activity.
				Intent intent = new Intent(getApplicationContext(),
						VolumeActivity.class);
				startActivity(intent);
			}
		});
	}

}

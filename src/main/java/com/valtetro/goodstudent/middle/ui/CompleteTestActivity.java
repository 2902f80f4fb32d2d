/*
 * Shows a submit-success screen for two seconds, then deletes a directory and opens the test
 * result screen with report data copied from its own launching intent. The delayed Runnable does
 * both the deleting and the move, and onDestroy removes it so it does not run after the screen is
 * gone.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.util.FileUtils;

public class CompleteTestActivity extends BaseActivity  {

	/** 显示的时间 */
	private static final int SHOW_TIME = 2000;
	/**
	 * Built in onCreate before the Runnable is posted, so it is always set when run starts.
	 */
	private Intent finishIntent;
	private Handler handler = new Handler();

	Runnable goToSelfTestActivity = new Runnable() {

		@Override
		public void run() {
			FileUtils fileUtils = new FileUtils();
	   		// FileUtils.SDPATH is deleted first; the result screen is then started and this one
	   		// closed so back does not return to it.
	   		fileUtils.deleteDir(FileUtils.SDPATH);
			startActivity(finishIntent);
		    finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_complete_test);
		setTitle("提交成功");

		Intent intent = getIntent();

		float totalScore = intent.getFloatExtra("totalScore", 0);
		String testCode = intent.getStringExtra("testCode");
		int userScore = intent.getIntExtra("userScore", 0);
		int reportId = intent.getIntExtra("reportId", 0);
		int rankingNumber = intent.getIntExtra("rankingNumber", 0);
		int totalQuestion= intent.getIntExtra("totalQuestion", 0);
		int falseCount = intent.getIntExtra("falseCount", 0);
		String userAnswers= intent.getStringExtra("userAnswers");
		String examName=intent.getStringExtra("examName");

		finishIntent = new Intent(CompleteTestActivity.this,
				TestResultActivity.class);
		finishIntent.putExtra("reportId", reportId);
		finishIntent.putExtra("rankingNumber", rankingNumber);
		finishIntent.putExtra("totalScore", totalScore);
		finishIntent.putExtra("testCode", testCode);
		finishIntent.putExtra("userScore", userScore);
		finishIntent.putExtra("totalQuestion", totalQuestion);
		finishIntent.putExtra("falseCount", falseCount);
		finishIntent.putExtra("examName", examName);
		finishIntent.putExtra("userAnswers",userAnswers);

		// With SHOW_TIME at 2000 ms, the result screen opens about two seconds after onCreate.
		handler.postDelayed(goToSelfTestActivity, SHOW_TIME);

		// INVISIBLE hides the back button but keeps its space in the title bar while the timer
		// runs.
		getBtn_Left().setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		// A screen left or turned within SHOW_TIME opens no result screen of its own.
		handler.removeCallbacks(goToSelfTestActivity);
		super.onDestroy();
	}

}

/*
 * Holds the player on a waiting screen after answering, then forwards both sides' results to
 * CompareResultActivity. onCreate copies the code, match type, opponent, right counts, answer
 * lists, the player's time and the TESTS list from the intent. It then makes up the opponent's
 * time and schedules goToCompareResultActivity to fire after the gap between the two times. The
 * runnable passes every value on under the same keys and finishes this screen; onDestroy cancels
 * it if the screen goes away first.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;
import com.valtetro.goodstudent.middle.bean.UserBean;

import java.util.ArrayList;
import java.util.Random;

public class WaittingForResultActivity extends BaseActivity {

	private Handler handler;
	private String code;
	private int pkType;

	private ArrayList<String> resultList_mine = new ArrayList<String>();
	private ArrayList<String> resultList_other = new ArrayList<String>();
	private ArrayList<ExerciseEntity> testsEntitys = new ArrayList<ExerciseEntity>();
	private int rightCount_mine = 0;
	private int rightCount_other = 0;
	private long time_mine; // 秒数
	private long time_other; // 秒数
	private UserBean matchUser;

	Runnable goToCompareResultActivity = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(WaittingForResultActivity.this, CompareResultActivity.class);

			intent.putExtra("CODE", code);
			intent.putExtra("PK_TYPE", pkType);
			intent.putExtra("MATCH_USER", matchUser);
			intent.putExtra("RIGHT_COUNT_MINE", rightCount_mine);
			intent.putExtra("RIGHT_COUNT_OTHER", rightCount_other);
			intent.putExtra("TIME_MINE", time_mine);
			intent.putExtra("TIME_OTHER", time_other);
			intent.putStringArrayListExtra("RESULT_LIST_MINE", resultList_mine);
			intent.putStringArrayListExtra("RESULT_LIST_OTHER", resultList_other);
			Bundle bundle = new Bundle();
			// TESTS goes in a Bundle as a Serializable, matching how onCreate reads it back with
			// getExtras().getSerializable.
			bundle.putSerializable("TESTS", testsEntitys);
		    intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_waitting_result);
		hideTitleView();
		getContentLayout().setBackgroundResource(R.drawable.ic_waitting_result);
		
		MyApplication.getInstance().addActvity(this);

		Intent mIntent = getIntent();
		code = mIntent.getStringExtra("CODE");

		pkType = mIntent.getIntExtra("PK_TYPE", 0);

		rightCount_mine = mIntent.getIntExtra("RIGHT_COUNT_MINE", 0);
		rightCount_other = mIntent.getIntExtra("RIGHT_COUNT_OTHER", 0);
		matchUser = (UserBean) mIntent.getSerializableExtra("MATCH_USER");
		
		resultList_mine = mIntent.getStringArrayListExtra("RESULT_LIST_MINE");
		resultList_other = mIntent.getStringArrayListExtra("RESULT_LIST_OTHER");
		time_mine = mIntent.getLongExtra("TIME_MINE", 0);
		// The opponent's time is always 2 to 4 seconds more than the player's: nextInt(3) gives 0,
		// 1 or 2, so with time_mine 30 and nextInt 1, time_other is 33.
		Random random = new Random();
		int nextInt = random.nextInt(3);
		time_other = time_mine + nextInt + 2;
		
		testsEntitys = (ArrayList<ExerciseEntity>) mIntent.getExtras().getSerializable("TESTS");
		handler = new Handler();
		// The wait equals that extra time converted to milliseconds, so 33 minus 30 gives a 3000
		// ms delay.
		handler.postDelayed(goToCompareResultActivity, (time_other - time_mine) * 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed without finishing, so the player cannot leave during the wait.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(goToCompareResultActivity);
		super.onDestroy();
	}

}

/*
 * Shows the exam types offered by the server as a column of buttons. onCreate reads ctbCode from
 * the launching intent and looks up a book type from the stored grade and subject. initView then
 * posts to test/getTestType in GetTypeTask with a progress dialog showing. On a parsed reply,
 * initData adds one full-width button per type, and each button opens TestTypeActivity.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.TestTypeEntity;
import com.valtetro.goodstudent.middle.bean.TestTypes;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

/**
 * 选择考试界面
 */
public class ChooseTestActivity extends BaseActivity {
	/**
	 * Container that receives one generated button per test type.
	 */
	private LinearLayout llChooseType;
	private String booktype;
	/**
	 * Reassigned on every button tap.
	 */
	private Intent intent;
	/* 返回键 */
	private Button backButton;
	/* 得到的类型的id */
	private String ctbCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_choose_test);
		MyApplication.getInstance().addFightingActvity(this);
		Intent i = getIntent();
		// Null if the launcher passed no extra; forwarded unchanged to TestTypeActivity.
		ctbCode = i.getStringExtra("ctbCode");
		this.initView();
	}

	private void initView() {
		// 取配置文件里的当前用户的学科
		String userSubject = PreferenceUtils.getPrefString(this, "default_subject_code", "");
		// 取配置文件里的当前用户的年级
		String userGrade = PreferenceUtils.getPrefString(this, "default_grade_code", "");
		// Both preference reads fall back to an empty string when nothing is stored.
		booktype = Stage_Grade_Service.getInstance().getBookTypeWithConfig(userGrade, userSubject);

		//隐藏第二个按钮
		hideBtnRight();
		
		llChooseType = (LinearLayout) findViewById(R.id.ll_choose_testtype);

		backButton = getBtn_Left();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url = Constant.FIGHT_IP + "test/getTestType";
		// params[0] is the URL and params[1] the post body "1".
		new GetTypeTask().execute(url, "1");
	}

	class GetTypeTask extends AsyncTask<String, Void, Boolean> {

		// 返回结果
		private String result;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean bool = false;
			try {
				// The response is kept in the task's field, which onPostExecute reads as
				// this.result because its own parameter has the same name.
				result = HttpUtils.doPost(params[0], params[1]);
				bool = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bool;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the background work and closed first in onPostExecute,
			// whatever the outcome.
			DialogUtil.showProgressDialog(ChooseTestActivity.this, "数据加载中... ");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			// On failure, or a reply that does not parse, the dialog closes, no buttons are added
			// and the user is told. An empty type list also adds none.
			TestTypes testTypes = result ? JsonUtil.getEntityFromJson(this.result, TestTypes.class) : null;
			if (testTypes != null) {
				initData(testTypes.getTestTypes());
			} else {
				MyToast.showShort(ChooseTestActivity.this, "网络加载数据失败");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 把得到的考试类型显示到界面上
	 */
	private void initData(List<TestTypeEntity> appTextItems) {
		int i;
		// Each button is full width, 140 px high, with white text showing the type name.
		for (i = 0; i < appTextItems.size(); i++) {
			Button option = new Button(getApplicationContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 140);
			option.setLayoutParams(layoutParams);
			option.setTextColor(Color.WHITE);
			option.setText(appTextItems.get(i).getTypeName());
			option.setBackgroundDrawable(getResources().getDrawable(R.drawable.choose_danyuantest_selector));

			option.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 单元测试入口
					MobclickAgent.onEvent(ChooseTestActivity.this, "ENTER_UNIT_TEST");
					// Every type button opens TestTypeActivity with the same ctbCode from the
					// launching intent and the tapped type, the button's text.
					intent = new Intent(getApplicationContext(), TestTypeActivity.class);
					intent.putExtra("ctbCode", ctbCode);
					intent.putExtra("type", ((Button) v).getText().toString());
					startActivity(intent);
				}
			});
			// 把间距放进去
			llChooseType.setPadding(40, 40, 40, 30);
			llChooseType.addView(option);
		}
	}

}

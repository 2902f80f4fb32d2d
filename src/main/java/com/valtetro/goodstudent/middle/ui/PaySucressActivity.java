/*
 * Confirms a payment and, after three seconds, opens TestReportActivity for the test code it was
 * given, then calls removeAllFightingActvity on the same registry this screen joined in onCreate.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;

import java.util.Timer;
import java.util.TimerTask;

public class PaySucressActivity extends BaseActivity implements
		View.OnClickListener {

	private String testCode;
	private Intent intent;
	/**
	 * Never reassigned, so the report screen always receives a reportId of 0 alongside testCode.
	 */
	private int reportId = 0;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pay_sucress);
		MyApplication.getInstance().addActvity(this);
		MyApplication.getInstance().addFightingActvity(this);
		initView();
		initData();

	}

	private void initData() {
		intent = new Intent();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				intent.setClass(PaySucressActivity.this,
						TestReportActivity.class);
				intent.putExtra("reportId", reportId);
				intent.putExtra("testCode", testCode);
				startActivity(intent);
				MyApplication.getInstance().removeAllFightingActvity();
			}
		};
		timer.schedule(task, 3000);

	}

	private void initView() {
		setTitle("支付报告费用");
		hideBtnRight();

		testCode = getIntent().getStringExtra("testCode");

		getBtn_Left().setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Leaving before the report opens drops it, and ends the timer's thread.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;

		default:
			break;
		}

	}

}

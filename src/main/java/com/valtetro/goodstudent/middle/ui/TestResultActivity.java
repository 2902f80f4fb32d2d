/*
 * Shows the outcome of a finished test from values passed in the Intent and offers a paid analysis
 * report. initView reads the score, counts, ranking and per-question answers, builds the colored
 * ranking text and the answer grid, and lays a dismissable overlay over the screen on a full
 * score. initData then fills the text views from those fields, so it must run after initView.
 * Tapping the report row starts GetPriceTask, whose result opens a purchase dialog leading to
 * PayReportActivity, while back asks for confirmation before closing.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.PriceBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试结果界面
 */
public class TestResultActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_test_result;
	private Button btn_Right;
	private TextView tv_hand_score, tv_hand_totalScore, tv_hand_common, tv_hand_wrong, tv_number;
	private RoundProgressBar ud_progress;
	private NoScrollGridView gv_hand_analy;
	private ScrollView sl_result;
	private SpannableString spannableString;
	private GridViewAdapter adapter;
	private LinearLayout ll_tsreport;
	/**
	 * price is filled by GetPriceTask just before playShowDialog reads it.
	 */
	private String examName, testCode, price, userAnswers;
	private int intTotalScore, userScore, totalQuestion, falseCount, rankingNumber;
	private FrameLayout frameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_test_result);
		MyApplication.getInstance().addActvity(this);
		MyApplication.getInstance().addFightingActvity(this);
		initView();
		initData();
	}

	private void initView() {
		setTitle("自我战斗力测试");
		examName = getIntent().getStringExtra("examName");
		float totalScore = getIntent().getFloatExtra("totalScore", 0);
		// The float total is truncated, so 99.5 becomes 99 before it is compared with the int
		// userScore.
		intTotalScore = (int) totalScore;
		testCode = getIntent().getStringExtra("testCode");
		userAnswers = getIntent().getStringExtra("userAnswers");
		userScore = getIntent().getIntExtra("userScore", 0);
		totalQuestion = getIntent().getIntExtra("totalQuestion", 0);
		falseCount = getIntent().getIntExtra("falseCount", 0);
		rankingNumber = getIntent().getIntExtra("rankingNumber", 0);
		rl_test_result = (RelativeLayout) findViewById(R.id.rl_test_result);
		// A full score adds the overlay. With neither score extra present both sides are 0, which
		// also counts as a full score.
		if (userScore == intTotalScore) {
			frameLayout = new FrameLayout(this);
			frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			Drawable drawable = getResources().getDrawable(R.drawable.middle_all_right);
			frameLayout.setForeground(drawable);
			frameLayout.setForegroundGravity(Gravity.CENTER);
			frameLayout.setPadding(15, 0, 15, 0);
			frameLayout.setBackgroundColor(Color.parseColor("#88323232"));
			rl_test_result.addView(frameLayout);
			// Having a click listener makes the full-size overlay take taps meant for the views
			// beneath it, until one tap removes it.
			frameLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					rl_test_result.removeView(frameLayout);
				}
			});
		}
		// Each character of userAnswers becomes one grid cell, so "101" gives three cells with the
		// second shown as wrong.
		char[] array = userAnswers.toCharArray();
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			list.add("" + array[i]);
		}
		getBtn_Left().setOnClickListener(this);
		sl_result = (ScrollView) findViewById(R.id.sl_result);
		ll_tsreport = (LinearLayout) findViewById(R.id.ll_tsreport);
		ll_tsreport.setOnClickListener(this);
		ud_progress = (RoundProgressBar) findViewById(R.id.ud_progress);
		gv_hand_analy = (NoScrollGridView) findViewById(R.id.gv_hand_analy);
		tv_hand_score = (TextView) findViewById(R.id.tv_hand_score);
		tv_hand_wrong = (TextView) findViewById(R.id.tv_hand_wrong);
		tv_hand_common = (TextView) findViewById(R.id.tv_hand_common);
		tv_hand_totalScore = (TextView) findViewById(R.id.tv_hand_totalScore);
		tv_number = (TextView) findViewById(R.id.tv_number);
		String stringRankingNumber = String.valueOf(rankingNumber);
		// The colored span starts after the seven-character prefix and covers exactly the digits:
		// ranking 25 colors positions 7 and 8 and leaves "位" at position 9 plain.
		int spanEnd = stringRankingNumber.length() + 7;
		spannableString = new SpannableString("目前全国排名第" + rankingNumber + "位");
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00BCD4")), 7, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		adapter = new GridViewAdapter(list);
		gv_hand_analy.setAdapter(adapter);
		sl_result.smoothScrollTo(0, 20);
	}

	private void initData() {
		rl_test_result.setBackgroundColor(Color.parseColor("#FFFFFF"));
		tv_hand_score.setText("" + userScore);
		// The progress bar gets the raw score, not a share of the total.
		ud_progress.setProgress(userScore);
		tv_hand_common.setText(totalQuestion + "道");
		tv_hand_wrong.setText(falseCount + "道");
		tv_hand_totalScore.setText("总分:" + intTotalScore + "分");
		tv_number.setText(spannableString);

	}

	@Override
	public void onClick(View v) {
		// Back asks for confirmation instead of closing at once. The report row fetches the price
		// first, so the purchase dialog appears only after the request returns.
		switch (v.getId()) {
		case R.id.base_btn_back:
			retreatDialog();
			break;
		case R.id.ll_tsreport:
			new GetPriceTask().execute("1");
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one cell per answer. A recycled cell keeps its TextView in a ViewHolder tag, so only
	 * new cells are inflated.
	 */
	class GridViewAdapter extends BaseAdapter {
		List<String> list;

		public GridViewAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(TestResultActivity.this)
						.inflate(R.layout.item_options, parent, false);
				viewHolder.tv_options = (TextView) convertView.findViewById(R.id.textView_options);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Cells are numbered from 1. A "0" answer gets the red background and any other
			// character gets the right-answer one.
			viewHolder.tv_options.setText("" + (position + 1));
			if ("0".equals(list.get(position))) {
				viewHolder.tv_options.setBackgroundResource(R.drawable.ic_result_red);
			} else {
				viewHolder.tv_options.setBackgroundResource(R.drawable.ic_result_right);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView tv_options;
		}
	}

	/**
	 * Fetches the report price for type CHU_ZHONG off the main thread. Any reply read without an
	 * IOException returns true; on an IOException the result is false and onPostExecute shows no
	 * dialog.
	 */
	class GetPriceTask extends AsyncTask<String, Void, Boolean> {
		private PriceBean priceBean;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String url = Constant.FIGHT_IP + "report/getReportPrice?type=CHU_ZHONG";
				String priceJson = HttpUtils.doPost(url, params[0]);
				priceBean = JsonUtil.getEntityFromJson(priceJson, PriceBean.class);
				System.out.println(priceJson + "=====priceJson");
				System.out.println(priceBean + "=====priceBean");
				return true;
			} catch (IOException e) {
				MyToast.show(TestResultActivity.this, "数据获取错误", Toast.LENGTH_SHORT);

			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				price = priceBean.getPrice();
				System.out.println(price + "============price");
				playShowDialog();
			}
		}
	}

	/**
	 * Builds the purchase prompt from price. Confirming starts PayReportActivity with the test
	 * code, exam name and price, and this screen stays beneath it; cancelling only dismisses the
	 * dialog.
	 */
	public void playShowDialog() {
		MyDiolag.Builder builder = new MyDiolag.Builder(TestResultActivity.this);
		String priceString = price + "元打赏即可查看分析报告，点击确定前去支付。";
		builder.setMessage(priceString);
		builder.setTitle("确定购买？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(TestResultActivity.this, PayReportActivity.class);
				intent.putExtra("testCode", testCode);
				intent.putExtra("examName", examName);
				intent.putExtra("price", price);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Confirming finishes this activity, while cancelling only closes the dialog.
	 */
	public void retreatDialog() {
		MyDiolag.Builder builder = new MyDiolag.Builder(TestResultActivity.this);
		builder.setMessage("确认放弃领取测试报告？");
		builder.setTitle("确定？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}

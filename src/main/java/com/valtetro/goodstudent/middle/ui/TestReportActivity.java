/*
 * Loads one test report from the server and draws it as a mastery chart plus an error list.
 * initView reads the user code, test code and report id, then starts TestReportTask, whose
 * background step posts to a URL chosen by the report id and parses the reply into a
 * TestReportBean. On the UI thread, onPostExecute turns the mastery map into one label per
 * knowledge point and a reversed list of rates. initData feeds those rates to getHzBarChart and
 * then showBarChart, and fills the error list or shows a full-score message.
 */
package com.valtetro.goodstudent.middle.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.TestReportAdapter;
import com.valtetro.goodstudent.middle.bean.ErrorFrequencyBean;
import com.valtetro.goodstudent.middle.bean.TestReportBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TestReportActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * key and value only hold the mastery entry most recently read in onPostExecute; no other
	 * method here reads them.
	 */
	private String userUniqueId, testCode, key;
	private int reportId;
	private Integer value;
	private HorizontalBarChart mHzChart;
	private BarData hzBarData;
	private LinearLayout ll_test_report, rl_kg, ll_right;

	/**
	 * getHzBarChart appends one bar entry and one empty x label per mastery rate to these lists,
	 * and nothing here clears them.
	 */
	private ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
	private ArrayList<String> xVals = new ArrayList<String>();
	private RelativeLayout rl_name;
	private ListView lv_test_report;
	private ScrollView scroll_view;

	/**
	 * The chart gives bars these colors in turn by index and starts over after the fourth, so a
	 * fifth knowledge point reuses the first color.
	 */
	public static final int[] MATERIAL_COLORS = { rgb("#2ecc71"), rgb("#f1c40f"), rgb("#e74c3c"), rgb("#3498db") };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_test_report);
		MyApplication.getInstance().addActvity(this);
		initView();
	}

	private void initView() {
		setTitle("测试报告");
		hideBtnRight();
		getBtn_Left().setOnClickListener(this);
		userUniqueId = Constant.userInfo.code;
		testCode = getIntent().getStringExtra("testCode");
		// Without a reportId extra the id is 0, which makes TestReportTask use the pay endpoint
		// with the user and test codes instead of fetching a report by id.
		reportId = getIntent().getIntExtra("reportId", 0);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		ll_test_report = (LinearLayout) findViewById(R.id.ll_test_report);
		lv_test_report = (ListView) findViewById(R.id.lv_test_report);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		mHzChart = (HorizontalBarChart) findViewById(R.id.chart1);
		rl_kg = (LinearLayout) findViewById(R.id.rl_kg);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		// The string reaches the task as params[0] and is passed as the second argument of
		// HttpUtils.doPost.
		new TestReportTask().execute("aaa");
	}

	/**
	 * Runs the request in doInBackground off the main thread and keeps the parsed bean in a field,
	 * so that onPostExecute, which runs on the UI thread, can build views from it.
	 */
	class TestReportTask extends AsyncTask<String, Void, Boolean> {
		private TestReportBean testReportBean;
		private String url;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Example: reportId 0 gives report/pay?userUniqueId=<user>&testCode=<code> after
				// FIGHT_IP, while reportId 12 gives report/getReport?reportId=12.
				if (reportId == 0) {
					url = Constant.FIGHT_IP + "report/pay?userUniqueId=" + userUniqueId + "&testCode=" + testCode;
				} else {
					url = Constant.FIGHT_IP + "report/getReport?reportId=" + reportId;
				}
				System.out.println(url + "=================url");
				String testReportJson = HttpUtils.doPost(url, params[0]);
				testReportBean = JsonUtil.getEntityFromJson(testReportJson, TestReportBean.class);
				System.out.println(testReportJson + "=================testReportJson");
				System.out.println(testReportBean + "=================testReportBean");
				// IOException or a reply that is not a report yields false. In that case
				// onPostExecute tells the user and leaves the screen without chart or list.
				return testReportBean != null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Labels go into rl_kg in the map's iteration order, while each rate is inserted at
			// index 0, so the rate list runs in reverse: entries A=80 then B=60 give labels A, B
			// and list [60, 80], which puts B's rate at bar index 0. An empty mastery map still
			// reaches initData, with an empty list.
			if (result) {
				Map<String, Integer> graspRate = testReportBean.getGraspRate();
				Map<String, Integer> errorFrequency = testReportBean.getErrorFrequency();
				Set<Map.Entry<String, Integer>> entrySet = graspRate.entrySet();
				Iterator<Map.Entry<String, Integer>> iterator = entrySet.iterator();
				ArrayList<Integer> list = new ArrayList<Integer>();
				while (iterator.hasNext()) {
					Map.Entry<String, Integer> entry = iterator.next();
					key = entry.getKey();
					value = entry.getValue();
					TextView textView = new TextView(TestReportActivity.this);
					// Weight 1 on every label makes the labels split rl_kg's spare room evenly.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					textView.setLayoutParams(layoutParams);
					textView.setTextSize(10);
					textView.setSingleLine();
					textView.setPadding(84, 0, 0, 20);
					textView.setText(key);
					textView.setGravity(Gravity.CENTER);
					rl_kg.addView(textView);
					list.add(0, value);
				}
				initData(list, errorFrequency);
			} else {
				MyToast.showShort(TestReportActivity.this, "数据获取错误");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Shows the chart, then chooses between the error list and the full-score message. The message
	 * appears when errorFrequency is null, empty, or holds only zero counts, because right starts
	 * true and only a non-zero count clears it: {x=0, y=0} gives the message, while {x=0, y=2}
	 * keeps the header and list. The adapter is set in every case, with an empty list when the map
	 * is null.
	 */
	private void initData(ArrayList<Integer> list, Map<String, Integer> errorFrequency) {
		ll_test_report.setBackgroundColor(Color.parseColor("#FFFFFF"));
		hzBarData = getHzBarChart(list, 0.0f);
		showBarChart(mHzChart, hzBarData);
		ArrayList<ErrorFrequencyBean> errorList = new ArrayList<ErrorFrequencyBean>();
		if (errorFrequency != null) {
			Set<Map.Entry<String, Integer>> errorSet = errorFrequency.entrySet();
			Iterator<Map.Entry<String, Integer>> errorIterator = errorSet.iterator();
			ArrayList<Integer> list2 = new ArrayList<Integer>();
			while (errorIterator.hasNext()) {
				Map.Entry<String, Integer> entry = errorIterator.next();
				String errorKey = entry.getKey();
				Integer errorValue = entry.getValue();
				ErrorFrequencyBean errorFrequencyBean = new ErrorFrequencyBean();
				errorFrequencyBean.setKey(errorKey);
				errorFrequencyBean.setValue(errorValue);
				errorList.add(errorFrequencyBean);
				list2.add(errorValue);
			}
			boolean right = true;
			for (int i = 0; i < list2.size(); i++) {
				// Compares the unboxed count with 0.
				if (list2.get(i) != 0) {
					right = false;
				}
			}
			if (right) {
				rl_name.setVisibility(View.GONE);
				final TextView textView = new TextView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				textView.setLayoutParams(layoutParams);
				textView.setText("恭喜你，本次测试得了满分！继续加油吧！");
				textView.setTextSize(18);
				Drawable drawable = getResources().getDrawable(R.drawable.middle_school);
				// setCompoundDrawables draws a drawable only when its bounds are set, so they are
				// sized to the drawable's minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(drawable, null, null, null);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(20, 20, 20, 20);
				textView.setTextColor(Color.parseColor("#999999"));
				ll_right.setGravity(Gravity.CENTER);
				ll_right.addView(textView);
			}
		} else {
			// A null errorFrequency gets the same full-score message as an all-zero map.
			rl_name.setVisibility(View.GONE);
			final TextView textView = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			textView.setLayoutParams(layoutParams);
			textView.setText("恭喜你，本次测试得了满分！继续加油吧！");
			textView.setTextSize(18);
			Drawable drawable = getResources().getDrawable(R.drawable.middle_school);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(20, 20, 20, 20);
			textView.setTextColor(Color.parseColor("#999999"));
			ll_right.setGravity(Gravity.CENTER);
			ll_right.addView(textView);
		}
		TestReportAdapter testReportAdapter = new TestReportAdapter(TestReportActivity.this, errorList);
		lv_test_report.setAdapter(testReportAdapter);
		// Scrolls to y=20 once all content has been added.
		scroll_view.smoothScrollTo(0, 20);
	}

	/**
	 * Builds one bar per rate: entry i has value list.get(i) at x index i with an empty label, so
	 * the chart draws no category text and the names come from the TextViews in rl_kg. xVals and
	 * yVals1 are filled in the same loop, so their sizes match for BarData. The data is set on
	 * mHzChart here, before showBarChart styles the chart.
	 */
	@SuppressWarnings("deprecation")
	private BarData getHzBarChart(ArrayList<Integer> list, float range) {
		for (int i = 0; i < list.size(); i++) {
			xVals.add("");
			yVals1.add(new BarEntry(list.get(i), i, ""));
		}
		BarDataSet barDataSet = new BarDataSet(yVals1, "");
		barDataSet.setBarSpacePercent(30f);
		barDataSet.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				String stringValue;
				// Values print as whole percent by truncation, so 73.6 becomes "73%", and 0 prints
				// nothing, leaving empty bars unlabeled.
				if (value != 0) {
					int intValue = (int) value;
					stringValue = intValue + "%";
				} else {
					stringValue = "";
				}
				return stringValue;
			}
		});
		barDataSet.setColors(MATERIAL_COLORS);
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(barDataSet);
		BarData data = new BarData(xVals, dataSets);
		mHzChart.setData(data);
		return data;
	}

	/**
	 * Makes the chart static and bare: touch, zoom, drag, grid, legend and both axes are off, so
	 * only the bars and their value labels show. Both value axes are fixed to 0–100, so a rate of
	 * 50 fills half the width whatever the largest rate is. Bars grow in over 2500 ms.
	 */
	private void showBarChart(HorizontalBarChart mHzChart, BarData data) {
		mHzChart.setDrawBarShadow(false);
		mHzChart.setDrawValueAboveBar(true);
		mHzChart.setDescription("");
		// Value labels are drawn only while no more than 60 entries are visible.
		mHzChart.setMaxVisibleValueCount(60);
		mHzChart.setPinchZoom(false);
		mHzChart.setTouchEnabled(false);
		mHzChart.setScaleEnabled(false);
		mHzChart.setDragEnabled(false);
		mHzChart.setDrawGridBackground(false);
		XAxis xAxis = mHzChart.getXAxis();
		// 定义位置
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		// 绘制轴线
		xAxis.setDrawAxisLine(true);
		// 绘制网格线
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineColor(rgb("#00bcd4"));
		xAxis.setAxisLineWidth(5f);
		xAxis.setDrawLimitLinesBehindData(true);
		// Disabling the x axis hides it, so the line styling above shows only if the axis is
		// turned back on.
		xAxis.setEnabled(false);
		// 左边Y轴
		YAxis leftAxis = mHzChart.getAxisLeft();
		// 是否绘制轴线
		leftAxis.setDrawAxisLine(false);
		// 绘制网格线
		leftAxis.setDrawGridLines(false);
		// A bar data set uses the left axis by default, so this minimum and the 100 maximum below
		// set the scale the bars are drawn against, even with the axis hidden.
		leftAxis.setAxisMinValue(0f);
		leftAxis.setEnabled(false);

		leftAxis.setAxisMaxValue(100.0f);
		// 右边Y轴
		YAxis rightAxis = mHzChart.getAxisRight();
		// 绘制轴线(Y轴)
		rightAxis.setDrawAxisLine(true);
		rightAxis.setAxisLineWidth(3f);
		rightAxis.setAxisLineColor(rgb("#00bcd4"));
		// 绘制网格线
		rightAxis.setDrawGridLines(false);
		// 最小值
		rightAxis.setAxisMinValue(0f);
		// The right axis gets the same 0–100 range and is hidden as well.
		rightAxis.setEnabled(false);
		rightAxis.setAxisMaxValue(100.0f);

		// 动画
		mHzChart.animateY(2500);

		// get the legend
		Legend l = mHzChart.getLegend();
		l.setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.base_btn_back:

			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * Converts a Color String to a real color int.
	 * 
	 * @param color the color string, e.g. #ffffff
	 */
	public static int rgb(String color) {

		// Parses the hex digits after dropping "#", then takes the low three bytes as red, green
		// and blue, so "#ff8000" gives 255, 128 and 0. For an eight-digit string the masks cut off
		// the top byte, so any alpha is dropped and the color comes out opaque.
		int integer = (int) Long.parseLong(color.replace("#", ""), 16);

		int R = (integer >> 16) & 0xFF;
		int G = (integer >> 8) & 0xFF;
		int B = (integer >> 0) & 0xFF;

		return Color.rgb(R, G, B);
	}
}

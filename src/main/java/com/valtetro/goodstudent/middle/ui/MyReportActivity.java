/*
 * Shows the user's test reports in a pull-to-refresh list, with a selection mode for deleting
 * them. initView requests page 1 through GetReportsTask, and each pull in onRefresh requests the
 * next page. Every loaded page is appended to list, and initData then rebuilds the adapter over
 * it. The right title button switches between normal mode, where tapping a row opens
 * TestReportActivity, and selection mode, where taps toggle check boxes and collect rows in
 * results. btn_del sends the collected ids through ReportDeleteTask, which removes those rows from
 * list when the reply reports success.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.MyReportAdapter;
import com.valtetro.goodstudent.middle.bean.DeleteTestReportBean;
import com.valtetro.goodstudent.middle.bean.GetTestReportBean;
import com.valtetro.goodstudent.middle.bean.MyReportBean;
import com.valtetro.goodstudent.middle.ui.PullToRefresh.PullToRefreshLayout;
import com.valtetro.goodstudent.middle.ui.PullToRefresh.PullableListView;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReportActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	private Button btn_Right;
	private Button btn_del;
	private String userUniqueId;
	private PullableListView lv_myreport;
	/**
	 * The two mode values are stored as the Integer tag of btn_Right, and item clicks and onClick
	 * read the tag back to learn the current mode.
	 */
	private final int BTN_NORMAL = 0;
	private final int BTN_PRESSED = 1;
	/**
	 * Mirrors results.size(): item taps add or subtract one, and setCheckBoxShow resets it to zero
	 * together with results.
	 */
	private int checkNum = 0;
	/**
	 * Holds every report loaded so far across pages, and each adapter built in initData shares it.
	 */
	private List<MyReportBean> list = new ArrayList<MyReportBean>();
	private MyReportAdapter myReportAdapter;
	// 已选的数据
	private ArrayList<MyReportBean> results = new ArrayList<MyReportBean>();
	/**
	 * Holds the id of the last tapped row in either mode; ReportDeleteTask reads it into its URL
	 * on the background thread.
	 */
	private int reportId;
	/**
	 * Page number for the report list request. It starts at 1, and onRefresh increments it before
	 * requesting, so the first refresh asks for page 2. A page that fails to load takes it back.
	 */
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_report);
		MyApplication.getInstance().addActvity(this);
		initView();
	}

	private void initView() {

		setTitle("我的报告");

		btn_Right = getBtn_Right();
		btn_Right.setOnClickListener(this);
		getBtn_Left().setOnClickListener(this);
		userUniqueId = Constant.userInfo.code;
		System.out.println(userUniqueId + "===========userUniqueId");
		RelativeLayout rl_my_report = (RelativeLayout) findViewById(R.id.rl_my_report);
		rl_my_report.setBackgroundColor(Color.parseColor("#FFFFFF"));
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
		lv_myreport = (PullableListView) findViewById(R.id.lv_myreport);
		PullToRefreshLayout refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this, "recently_time");
		// The first request always uses count 1, before any pull has changed it.
		String url = Constant.FIGHT_IP + "report/getReportList?pageNum="
				+ count + "&pageSize=10&" + "userUniqueId=" + userUniqueId;
		new GetReportsTask(refresh_view).execute(url, "1");
	}

	/**
	 * Each call builds a fresh adapter and forces normal mode, so a selection in progress is
	 * dropped whenever a page arrives.
	 */
	public void initData(final List<MyReportBean> list) {
		myReportAdapter = new MyReportAdapter(MyReportActivity.this, list);
		lv_myreport.setAdapter(myReportAdapter);
		setRightBtnModel(BTN_NORMAL);

		lv_myreport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Set on every tap, even in selection mode, so it ends up holding the last row
				// touched before a delete.
				reportId = list.get(position).getReportId();
				// setRightBtnModel in initData sets the tag before the listener is installed, so
				// it is never read unset here.
				if (Integer.valueOf(btn_Right.getTag().toString()) == BTN_PRESSED) {

					MyReportAdapter.ViewHolder holder = (MyReportAdapter.ViewHolder) view.getTag();
					holder.cb_modules.toggle();
					// Records the new checked state under the row's position in the adapter's map.
					myReportAdapter.getIsSelected().put(position,
							holder.cb_modules.isChecked());
					if (holder.cb_modules.isChecked() == true) {
						results.add(list.get(position));
						checkNum++;
					} else {
						results.remove(list.get(position));
						checkNum--;
					}
					// For example, checking two rows and then unchecking one shows "删除(1)".
					btn_del.setText("删除(" + checkNum + ")");

				} else {
					MobclickAgent.onEvent(MyReportActivity.this,
							"VIEW_COMBAT_REPORT_DETAIL");
					Intent intent = new Intent(MyReportActivity.this,
							TestReportActivity.class);
					intent.putExtra("reportId", reportId);
					startActivity(intent);

				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.base_btn_right:

			// The tag holds the current mode, so one tap enters selection mode and the next tap
			// leaves it.
			switch (Integer.valueOf(v.getTag().toString())) {
			case BTN_NORMAL:
				setCheckBoxShow(true);
				setRightBtnModel(BTN_PRESSED);

				break;
			case BTN_PRESSED:
				setRightBtnModel(BTN_NORMAL);
				break;
			}
			break;
		case R.id.btn_del:
			String codes = "";
			// Joins the selected ids with commas and no trailing comma; ids 5 and 9 give "5,9",
			// sent as {"code":"5,9"}.
			for (int i = 0; i < results.size(); i++) {
				codes += ((results.size() - 1 == i) ? results.get(i)
						.getReportId() : (results.get(i).getReportId() + ","));
			}
			String jsonString = null;
			try {

				JSONObject valuePairs = new JSONObject();
				valuePairs.put("code", codes);
				jsonString = valuePairs.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new ReportDeleteTask().execute(jsonString);

			break;

		}

	}

	/**
	 * Both branches go through setCheckBoxShow, so a switch in either direction clears results and
	 * checkNum.
	 */
	public void setRightBtnModel(int model) {
		switch (model) {
		case BTN_NORMAL:

			btn_Right.setText("删除");

			btn_Right.setTag(BTN_NORMAL);
			setCheckBoxShow(false);

			btn_del.setVisibility(View.GONE);

			break;
		case BTN_PRESSED:

			btn_Right.setText("取消");

			btn_Right.setTag(BTN_PRESSED);
			setCheckBoxShow(true);
			btn_del.setVisibility(View.VISIBLE);

			break;

		}
	}

	private void setCheckBoxShow(boolean b) {

		// Only the rows now attached to the list are walked; notifyDataSetChanged below makes the
		// adapter rebind the rest.
		for (int i = 0; i < lv_myreport.getChildCount(); i++) {

			MyReportAdapter.ViewHolder vHolder = (MyReportAdapter.ViewHolder) lv_myreport.getChildAt(i)
					.getTag();
			vHolder.cb_modules.setVisibility(b ? View.VISIBLE : View.GONE);
			vHolder.cb_modules.setSelected(false);

			myReportAdapter.initDate();
		}
		results.clear();
		checkNum = 0;
		myReportAdapter.notifyDataSetChanged();

	}

	/**
	 * Posts the URL and parses the reply into GetTestReportBean, returning true only when that
	 * parse yields a bean; any exception yields false.
	 */
	class GetReportsTask extends AsyncTask<String, Void, Boolean> {
		private GetTestReportBean myReportBean;
		PullToRefreshLayout mPullToRefreshLayout;

		public GetReportsTask(PullToRefreshLayout pullToRefreshLayout) {
			mPullToRefreshLayout = pullToRefreshLayout;
		}

		@Override
		protected void onPreExecute() {
			// Both callers here pass a layout, so the progress dialog appears only if a null
			// layout is passed.
			if (mPullToRefreshLayout == null) {
				DialogUtil.showProgressDialog(MyReportActivity.this,
						"数据加载中... ");
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				System.out.println("url===================" + params[0]);
				String MyReportJson = HttpUtils.doPost(params[0], params[1]);
				myReportBean = JsonUtil.getEntityFromJson(MyReportJson,
						GetTestReportBean.class);
				System.out.println(MyReportJson + "============MyReportJson");
				System.out
						.println(myReportBean + "============myReportBean");
				return myReportBean != null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			// Ends a pull once the page is in or has failed; the first load has no pull to end.
			mPullToRefreshLayout.refreshFinish(result ? 0 : 1);
			if (result) {
				try {
				// Reports are appended, so earlier pages stay: a first page of 10 and a second of
				// 3 give 13 rows.
				List<GetTestReportBean.ReportBean> reports = myReportBean
						.getReports();
				// An empty page leaves list and count as they are, so the next pull asks for the
				// page after it.
				if (!reports.isEmpty()) {
					for (int i = 0; i < reports.size(); i++) {
						MyReportBean bean = new MyReportBean();
						String title = reports.get(i).getTitle();
						int reportId = reports.get(i).getReportId();
						String gradeName = reports.get(i).getGradeName();
						String subjectName = reports.get(i).getSubjectName();
						bean.setSubject(subjectName);
						bean.setGrade(gradeName);
						bean.setReportId(reportId);
						bean.setTitle(title);
						list.add(bean);
					}
					initData(list);
					myReportAdapter.initDate();
					myReportAdapter.notifyDataSetChanged();
				} else {

					MyToast.show(
							MyReportActivity.this,
							"暂无更多报告了", Toast.LENGTH_SHORT);
				}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The failed page is asked for again at the next pull.
				count--;
				MyToast.showShort(MyReportActivity.this, "网络加载数据失败");
			}

		}

	}

	/**
	 * A delete counts as done only when the reply parses, has a message, and that message contains
	 * "success".
	 */
	class ReportDeleteTask extends AsyncTask<String, Void, Boolean> {

		private DeleteTestReportBean deleteBean;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String url = Constant.FIGHT_IP + "report/deleteReport?reportId="
						+ reportId;

				String deleteJson = HttpUtils.doPost(url, params[0]);

				deleteBean = JsonUtil.getEntityFromJson(deleteJson,
						DeleteTestReportBean.class);
				System.out.println("结果是=========" + deleteJson);
				return deleteBean != null && deleteBean.getMessage() != null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && deleteBean.getMessage().contains("success")) {

				// Removes the selected beans from the shared list, then clears the selection and
				// returns to normal mode.
				list.removeAll(results);
                myReportAdapter.notifyDataSetChanged();
				results.clear();
				setRightBtnModel(BTN_NORMAL);
				MyToast.showShort(MyReportActivity.this, "删除成功");
			} else {
				MyToast.showShort(MyReportActivity.this, "删除失败");
			}

			super.onPostExecute(result);
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		count++;
		// count was raised just above, so the first pull asks for page 2.
		String url = Constant.FIGHT_IP + "report/getReportList?pageNum="
				+ count + "&pageSize=10&" + "userUniqueId=" + userUniqueId;
		System.out.println("下拉刷新的url是============="+url);
		System.out.println("下拉刷新============");
		new GetReportsTask(pullToRefreshLayout).execute(url,"12");

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);

	}
}

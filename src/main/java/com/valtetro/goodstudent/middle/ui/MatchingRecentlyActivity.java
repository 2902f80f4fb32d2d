/*
 * Shows a shaking light while a background POST asks the server for users to match under pk type
 * 1, then reveals the results in a horizontal list once the light stops. The matchUsers list is
 * shared: MatchUserTask fills it, the adapter displays that same list, and the animation listener
 * and click handlers read it. onPostExecute or the delayed runnable cancels the animation only
 * after SHOW_TIME has passed since startTime, so results never appear sooner than that. Tapping a
 * user or pressing the random-select button opens WaittingActivity with that user and PK_TYPE 1,
 * then closes this screen.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.HorizontalListView_MatchAdapter;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随手匹配
 */
public class MatchingRecentlyActivity extends BaseActivity implements
		View.OnClickListener {

	private HorizontalListView hListView;
	private Button btnSelect;

	private HorizontalListView_MatchAdapter hAdapter;

	/**
	 * Minimum time the light keeps shaking before results may be shown, in the unit
	 * TimeUtil.getDateForLong returns.
	 */
	private final int SHOW_TIME = 5000; // 动画显示时间
	private Animation shake;
	private ImageView ivLight;
	private Handler handler;
	private long startTime;

	/**
	 * Handed to the adapter as the same instance, so filling it and calling notifyDataSetChanged
	 * is enough to show results.
	 */
	private List<UserBean> matchUsers = new ArrayList<UserBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_matching_recently);
		MyApplication.getInstance().addActvity(this);
		initView();
		handler = new Handler();
	}

	private void initView() {
		hideTitleView();
		findViewById(R.id.btn_back).setOnClickListener(this);
		ivLight = (ImageView) findViewById(R.id.iv_light);
		shake = AnimationUtils.loadAnimation(this, R.anim.anim);
		shake.reset();
		// Keeps the animation's final transformation applied after it stops.
		shake.setFillAfter(true);
		shake.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Also reached when shake.cancel() is called from onPostExecute or the runnable, which
			// is how results get revealed.
			@Override
			public void onAnimationEnd(Animation animation) {
				// 隐藏灯，显示匹配到的随手
				ivLight.setVisibility(ImageView.GONE);
				// 如果集合为空，则提示“没有匹配到随手”
				if (matchUsers.isEmpty()) {
					MyToast.showShort(MatchingRecentlyActivity.this,
							"很抱歉，没有匹配到随手...");
				} else {
					// 显示“自动选择”按钮和，水平listView
					btnSelect.setVisibility(View.VISIBLE);
					hListView.setVisibility(View.VISIBLE);
					// 通知更新（显示）匹配结果数据
					hAdapter.notifyDataSetChanged();
				}
			}
		});

		ivLight.startAnimation(shake);
		// Recorded right after the animation starts, so elapsed time measures how long the light
		// has shaken.
		startTime = TimeUtil.getDateForLong(); // 获取开始匹配时间
		hListView = (HorizontalListView) findViewById(R.id.hlv);
		btnSelect = (Button) findViewById(R.id.btn_select);
		btnSelect.setOnClickListener(this);
		hAdapter = new HorizontalListView_MatchAdapter(this, matchUsers);
		hListView.setAdapter(hAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intnet = new Intent(MatchingRecentlyActivity.this,
						WaittingActivity.class);
				// position indexes matchUsers directly, because the adapter shows that same list
				// in order.
				intnet.putExtra("MATCH_USER", matchUsers.get(position));
				intnet.putExtra("PK_TYPE", 1);
				startActivity(intnet);
				// Finishing means Back from the waiting screen does not return here.
				finish();
			}
		});
		// 开始匹配用户
		matchUsers();
	}

	/**
	 * 在服务器中搜索符合条件的用户，结果存入匹配列表。
	 */
	private void matchUsers() {
		// Stays null if building the JSON throws; the task is still started with it.
		String param = null;
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("username", Constant.userLogin.getUserInfo().getUserName());// 用户名
			jObject.put("pkType", 1);
			jObject.put("area", "");// 地区
			jObject.put("city", "");// 城市
			param = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs immediately, in parallel with the animation that initView has just started.
		new MatchUserTask().execute(param);
	}

	class MatchUserTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Drops earlier results so a repeated run does not append duplicates.
			if (!matchUsers.isEmpty()) {
				matchUsers.clear();
			}

			try {
				String resultJson = HttpUtils.doPost(Constant.POST_IP
						+ "pk/get/finduser.json", params[0]);

				// The reply must be a top-level JSON array; users added before a parse failure
				// remain in the list even though false is returned.
				JSONArray jsonArray = new JSONArray(resultJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					UserBean bean = JsonUtil.getEntityFromJson(jsonArray.get(i)
							.toString(), UserBean.class);
					matchUsers.add(bean);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && matchUsers.size() > 0) {
				// 判断动画执行时间
				if ((TimeUtil.getDateForLong() - startTime) > SHOW_TIME) {
					shake.cancel();
				} else {
					handler.postDelayed(runnable, SHOW_TIME - (TimeUtil.getDateForLong() - startTime));
				}
			} else {
				// On failure or an empty result, nothing here cancels the light.
				MyToast.showShort(MatchingRecentlyActivity.this, "没找到符合条件的数据...");
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_select:
			int n = 0;
			try {
				// 随机筛选用户, 0-数据集的总数
				Random rnd = new Random();
				// The select button is made visible only when matchUsers is non-empty, so n falls
				// in 0..size-1.
				n = rnd.nextInt(matchUsers.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intnet = new Intent(MatchingRecentlyActivity.this,
					WaittingActivity.class);
			// 把匹配到的用户放进去
			intnet.putExtra("MATCH_USER", matchUsers.get(n));
			intnet.putExtra("PK_TYPE", 1);
			startActivity(intnet);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Posted by onPostExecute to stop the light exactly when SHOW_TIME has elapsed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			shake.cancel();
		}
	};

}

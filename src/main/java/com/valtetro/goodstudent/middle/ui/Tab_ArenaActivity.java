/*
 * Arena tab fragment that shows login and register buttons, or, for a logged-in user, the avatar
 * and today's win and loss counts, and that starts opponent matching. onCreateView caches the host
 * HomeActivity and the saved grade and subject names. onResume checks Constant.userLogin each time
 * the tab becomes visible and, when logged in, posts the user, grade and subject to
 * GetResultToday. Tapping the world area posts a match request through MatchUserTask and opens
 * WaittingActivity with the first user returned, while the other views open activities directly.
 * Both tasks show a shared progress dialog before running and close it when done.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞技场
 * 
 */
public class Tab_ArenaActivity extends Fragment implements View.OnClickListener {
	/**
	 * Cast from getActivity, so this fragment must be hosted by HomeActivity; it is used as the
	 * Context for dialogs, toasts and intents.
	 */
	private HomeActivity activity;
	// 本地保存的用户选择的年级和学科
	private String subjectName, gradeName;
	private LinearLayout layoutUnlogin, layoutCompare;
	private TextView winCount, lostCount;
	private RoundedView headPortrait;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (HomeActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_arena, null);

		initView(view);
		return view;
	}

	private void initView(View view) {

		layoutCompare = (LinearLayout) view.findViewById(R.id.layout_compare);
		layoutUnlogin = (LinearLayout) view.findViewById(R.id.layout_unlogin);
		headPortrait = (RoundedView) view.findViewById(R.id.iv_headPortrait);
		winCount = (TextView) view.findViewById(R.id.tv_compare_count1);
		lostCount = (TextView) view.findViewById(R.id.tv_compare_count2);
		view.findViewById(R.id.layout_war_world).setOnClickListener(this);
		view.findViewById(R.id.layout_war_recently).setOnClickListener(this);
		Button btnLogin = (Button) view.findViewById(R.id.btn_login);
		Button btnRegist = (Button) view.findViewById(R.id.btn_regist);
		String gradecode = PreferenceUtils.getPrefString(activity,
				"default_grade_code", "");
		// Resolved once when the view is created, so a grade or subject change made elsewhere only
		// shows up here after the view is rebuilt.
		gradeName = Stage_Grade_Service.getInstance().getGradeName(gradecode);

		String subjectCode = PreferenceUtils.getPrefString(activity,
				"default_subject_code", "");

		subjectName = Stage_Grade_Service.getInstance().getSubjectName(
				subjectCode);

		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Runs on every resume, so coming back from LoginActivity switches the layout and fetches
		// today's counts again.
		if (null != Constant.userLogin && Constant.userLogin.getLoginStatus()) {
			layoutUnlogin.setVisibility(View.GONE);
			layoutCompare.setVisibility(View.VISIBLE);

			// Both an empty and a null path fall back to the default head image.
			if (!"".equals(Constant.userInfo.imagePath)
					&& null != Constant.userInfo.imagePath) {
				ImageLoader.getInstance().displayImage(
						Constant.userInfo.imagePath, headPortrait);
			} else {
				headPortrait.setImageResource(R.drawable.ic_head_default);
			}
			// If building the JSON fails, null is passed to the task as the post body.
			String jsonString = null;
			try {
				JSONObject json = new JSONObject();
				json.put("username", Constant.userLogin.getUserInfo()
						.getUserName());
				json.put("mobile", Constant.userLogin.getUserInfo().getMobile());
				json.put("grade", gradeName);
				json.put("subject", subjectName);
				jsonString = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new task is created on each resume, because an AsyncTask instance can only be
			// executed once.
			new GetResultToday().execute(jsonString);

		} else {
			layoutUnlogin.setVisibility(View.VISIBLE);
			layoutCompare.setVisibility(View.GONE);
		}
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	/**
	 * The same page name is reported in onPageStart and onPageEnd, so each start and end pair
	 * match.
	 */
	private final String mPageName = "Tab_ArenaActivity";

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onClick(View v) {
		Intent intnet = null;
		String jsonString;

		switch (v.getId()) {
		case R.id.layout_war_world:
			jsonString = null;
			try {
				JSONObject json = new JSONObject();
				json.put("username", Constant.userLogin.getUserInfo()
						.getUserName());
				// The world button sends pkType 0 with empty area and city; the recent button goes
				// to MatchingRecentlyActivity instead.
				json.put("pkType", 0);
				json.put("area", "");
				json.put("city", "");
				jsonString = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MobclickAgent.onEvent(activity, "PK_GLOBAL");
			new MatchUserTask().execute(jsonString);

			break;
		case R.id.layout_war_recently:

			MobclickAgent.onEvent(activity, "PK_LOCAL");
			intnet = new Intent(activity, MatchingRecentlyActivity.class);
			break;
		case R.id.btn_login:
			intnet = new Intent(activity, LoginActivity.class);
			break;
		case R.id.btn_regist:
			intnet = new Intent(activity, SignActivity.class);
			break;
		}
		// Only branches that set an intent start an activity here; the world branch navigates
		// later from MatchUserTask.onPostExecute.
		if (intnet != null)
			startActivity(intnet);

	}

	/**
	 * 匹配对手
	 */
	class MatchUserTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Filled in doInBackground; if a later element fails to parse, the task returns false even
		 * though earlier users were already added.
		 */
		private List<UserBean> matchUsers = new ArrayList<UserBean>();

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String p = Constant.POST_IP + "pk/get/finduser.json";
				String resultJson = HttpUtils.doPost(p, params[0]);
				JSONArray array = new JSONArray(resultJson);
				for (int i = 0; i < array.length(); i++) {
					UserBean user = JsonUtil.getEntityFromJson(array.get(i)
							.toString(), UserBean.class);
					matchUsers.add(user);
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			// An empty array counts as not found and shows the same toast as a failed request.
			if (result && matchUsers.size() > 0) {
				// 首页已关闭时片段不再依附于 Activity，不再跳转
				if (getActivity() != null) {
					UserBean matchUser = matchUsers.get(0);// 取第一个用户
					Intent intnet = new Intent(activity,
							WaittingActivity.class);
					// Passing a UserBean as an extra requires it to be Serializable or Parcelable.
					intnet.putExtra("MATCH_USER", matchUser);
					startActivity(intnet);
				}
			} else {
				MyToast.showShort(activity, "没找到符合条件的数据...");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(activity, "数据加载中...");
			super.onPreExecute();
		}
	}

	/**
	 * 今日战绩
	 */
	class GetResultToday extends AsyncTask<String, Void, Boolean> {
		/**
		 * Both start as "0" in the constructor and are written to the views only when the request
		 * and both getString calls succeed.
		 */
		private String wCount, lCount;

		public GetResultToday() {
			wCount = "0";
			lCount = "0";
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String p = Constant.POST_IP + "pk/get/pkresult.json";
				String resultJson = HttpUtils.doPost(p, params[0]);
				JSONObject json = new JSONObject(resultJson);
				// Both win and lost must be present; a missing key throws JSONException and the
				// task reports false.
				this.wCount = json.getString("win");
				this.lCount = json.getString("lost");
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the dialog opened in onPreExecute whether or not the request worked.
			DialogUtil.closeProgressDialog();
			if (result) {
				winCount.setText(wCount);
				lostCount.setText(lCount);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(activity, "数据加载中...");
			super.onPreExecute();
		}
	}
}

/*
 * Shows the user's overall rank, a friends ranking list and, on request, a top-ten list, each
 * fetched as JSON from per-user endpoints. onCreate starts GetRankAsync for the overall rank and
 * RankingAsync for friends, and the radio group then swaps the list between RankingAsync and
 * GetTotalAsync. Both list tasks share one list and adapter: each constructor empties it on the UI
 * thread before its request starts.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.RankingListViewAdapter;
import com.valtetro.goodstudent.middle.bean.WarCasperFriends;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankinglistActivity extends BaseActivity implements View.OnClickListener {

	private TextView textView_all_pm;
	private TextView textView_friend_pm;
	private ImageView iv_ranking_list;
	private ListView listView_ranking_list;
	private List<WarCasperFriends> list = null;
	private RankingListViewAdapter adapter;
	// 正在填充列表的任务，切换排行时取消，免得两个任务的结果混在一起
	private AsyncTask<String, Void, Boolean> listTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_rankinglist);
		initView();
		// The overall rank is keyed by userName, while both lists are keyed by mobile.
		new GetRankAsync().execute(Constant.POST_IP + "xbplan/myxbplan/"
				+ Constant.userInfo.userName + "/getsocre.json");
		listTask = new RankingAsync().execute(Constant.POST_IP + "xbplan/myxbplan/"
				+ Constant.userInfo.mobile + "/getfriend.json");
	}

	private void initView() {
		setTitle(R.string.title_activity_rankinglist);
		getBtn_Left().setOnClickListener(this);

		textView_all_pm = (TextView) findViewById(R.id.textView_all_pm);
		textView_friend_pm = (TextView) findViewById(R.id.textView_friend_pm);
		iv_ranking_list = (ImageView) findViewById(R.id.iv_ranking_list);
		listView_ranking_list = (ListView) findViewById(R.id.listView_ranking_list);

		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_ranking_list);

		listView_ranking_list.setDividerHeight(0);
		list = new ArrayList<WarCasperFriends>();
		adapter = new RankingListViewAdapter(this, list);
		listView_ranking_list.setAdapter(adapter);
		// Falls back to the default head image when there is no user info or the image path is
		// null or empty.
		if (Constant.userInfo != null && Constant.userInfo.imagePath != null
				&& !"".equals(Constant.userInfo.imagePath)) {
			ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath,
					iv_ranking_list);
		} else {
			iv_ranking_list.setImageResource(R.drawable.ic_head_default);
		}
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// cancel(false) lets a running request finish, but a cancelled AsyncTask skips
				// onPostExecute, so its rows never reach the list; on a task that has already
				// finished it has no effect.
				listTask.cancel(false);
				switch (checkedId) {
				case R.id.rb_ranking_list_right:
					listTask = new RankingAsync().execute(Constant.POST_IP
							+ "xbplan/myxbplan/" + Constant.userInfo.mobile
							+ "/getfriend.json");
					break;
				case R.id.rb_ranking_all:
					listTask = new GetTotalAsync().execute(Constant.POST_IP
							+ "xbplan/myxbplan/" + Constant.userInfo.mobile
							+ "/gettop10.json");
					break;
				}

			}
		});
	}

	/**
	 * Loads the top-ten list; rows keep the server's order and each carries its own top value. A
	 * failed request leaves the list empty with no message, and the friend rank text stays as it
	 * was.
	 */
	class GetTotalAsync extends AsyncTask<String, Void, Boolean> {
		String total;

		public GetTotalAsync() {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				total = HttpUtils.get(params[0]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(total);
					// A missing key or a wrong type throws JSONException and stops the loop; rows
					// added before it stay in list, but notifyDataSetChanged is skipped.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						WarCasperFriends warcas = new WarCasperFriends();
						warcas.setFriendmobile(jsonObject
								.getString("friendmobile"));
						warcas.setScore(jsonObject.getInt("score"));
						warcas.setTop(jsonObject.getInt("top"));
						warcas.setFriendimg(jsonObject.getString("friendimg"));
						warcas.setFriendnickname(jsonObject
								.getString("friendnickname"));
						warcas.setFriendusername(jsonObject
								.getString("friendusername"));
						list.add(warcas);
					}
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}

	class RankingAsync extends AsyncTask<String, Void, Boolean> {
		private String respon;

		/**
		 * Clearing in the constructor, on the UI thread, empties the list as soon as a switch
		 * happens, before the reply arrives.
		 */
		public RankingAsync() {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				respon = HttpUtils.get(arg0[0]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				JSONArray jsonArray;
				// Index of the row whose friendmobile matches the user's mobile. The last match
				// wins, and it stays 0 when there is none, so the first row's rank is shown; with
				// the user at index 2, textView_friend_pm shows list.get(2).getTop().
				int point = 0;
				try {
					jsonArray = new JSONArray(respon);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						WarCasperFriends friends = new WarCasperFriends();
						friends.setFriendmobile(jsonObject
								.getString("friendmobile"));
						friends.setScore(jsonObject.getInt("score"));
						friends.setTop(jsonObject.getInt("top"));
						friends.setFriendimg(jsonObject.getString("friendimg"));
						friends.setFriendnickname(jsonObject
								.getString("friendnickname"));
						friends.setFriendusername(jsonObject
								.getString("friendusername"));
						if (jsonObject.getString("friendmobile").equals(
								Constant.userInfo.mobile)) {
							point = i;
						}
						list.add(friends);
					}
					adapter.notifyDataSetChanged();
					// list.get(point) indexes this task's own rows because the constructor emptied
					// the shared list first.
					if (list.size() > 0) {
						textView_friend_pm.setText(list.get(point).getTop()
								+ "");
					} else {
						textView_friend_pm.setText("--");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyToast.showShort(RankinglistActivity.this, "网络加载数据失败");
			}
			super.onPostExecute(result);
		}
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

	/**
	 * Fetches the overall rank; it is not tied to the radio group and is never cancelled.
	 */
	class GetRankAsync extends AsyncTask<String, Void, Boolean> {

		String respon;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				respon = HttpUtils.get(params[0]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				JSONObject jsonObject;

				// A reply without the text top is taken as no rank and shows --; a failed request
				// leaves the field untouched.
				if (respon.contains("top")) {
					int top;
					try {
						jsonObject = new JSONObject(respon);
						top = jsonObject.getInt("top");
						textView_all_pm.setText(top + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					textView_all_pm.setText("--");
				}
			}

			super.onPostExecute(result);
		}
	}

}

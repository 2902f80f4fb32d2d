/*
 * Lists the current user's friends with their scores and ranks, and links to the invite screen.
 * intitView sets up the title, buttons and empty view, then starts WarCasperAsyncTask with a URL
 * built from the user's mobile number. The task fetches the raw text off the main thread.
 * onPostExecute parses it into WarCasperFriends items and passes them to initData, which toggles
 * the hint text and attaches a new WarCasperAdapter. A failed request or an unparsable reply only
 * shows a toast, and no adapter is set.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.WarCasperAdapter;
import com.valtetro.goodstudent.middle.bean.WarCasperFriends;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarCasperActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView_war_casper;
	private WarCasperAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置ContentView
		this.setContentLayout(R.layout.activity_war_casper);
		intitView();
	}

	/**
	 * 初始化界面
	 */
	private void intitView() {
		setTitle(R.string.title_activity_war_casper);
		Button btn_right = getBtn_Right();
		btn_right.setText(R.string.title_activity_invite_friend);
		listView_war_casper = (ListView) findViewById(R.id.listView_war_casper);

		LinearLayout ll_warCas_emptyView = (LinearLayout) findViewById(R.id.ll_warCasper_empty);
		
		btn_right.setOnClickListener(this);
		getBtn_Left().setOnClickListener(this);
		// With no adapter or an empty one, the list shows ll_warCasper_empty instead of rows.
		listView_war_casper.setEmptyView(ll_warCas_emptyView);
		listView_war_casper.setDividerHeight(0);
		new WarCasperAsyncTask().execute(Constant.POST_IP
				+ "xbplan/myxbplan/" + Constant.userInfo.mobile
				+ "/getfriend.json");
	}

	// 请求网络数据成功的回调
	private void initData(List<WarCasperFriends> list) {
		TextView textView_war_friend = (TextView) findViewById(R.id.textView_war_friend);
		// An empty reply array gives an empty list here, so the hint is hidden and the list's
		// empty view is shown.
		if(list.size()>0){
			//如果集合长度大于0  说明添加了好友  就显示提示文字
			textView_war_friend.setVisibility(View.VISIBLE);
		}else{
			//如果集合长度等于0  说明没有添加好友  就隐藏文字
			textView_war_friend.setVisibility(View.GONE);
		}
		
		adapter = new WarCasperAdapter(WarCasperActivity.this, list);
		listView_war_casper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		adapter.notifyDataSetChanged();
		listView_war_casper.setAdapter(adapter);
	}

	// 两个按钮的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击返回按钮  关闭当前界面
		case R.id.base_btn_back:
			finish();
			break;
		// 点击"邀请好友"按钮  跳转到邀请好友界面
		case R.id.base_btn_right:
			Intent intent = new Intent();
			intent.setClass(this, InviteFriendActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	// 重写onRestart方法   刷新Adapter
	@Override
	protected void onRestart() {
		// adapter is null until the first successful load, hence the check; the refresh redraws
		// rows from the same list without fetching again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onRestart();
	}

	// 请求网络数据的异步加载类
	class WarCasperAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String warJson;// json数据
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs on a worker thread; any exception from the request counts as failure and is
				// reported as false to onPostExecute.
				warJson = HttpUtils.get(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the main thread, so the parsing and initData can touch the
			// views directly.
			if(result){
				List<WarCasperFriends> list = new ArrayList<WarCasperFriends>();
				try {
					// A missing field or wrong type in any entry throws JSONException; then no
					// list is shown and the failure toast appears.
					JSONArray jsonArray = new JSONArray(warJson);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						WarCasperFriends friends = new WarCasperFriends();
						friends.setFriendmobile(jsonObject
								.getString("friendmobile"));
						friends.setScore(jsonObject.getInt("score"));
						friends.setTop(jsonObject.getInt("top"));
						list.add(friends);
					}
					initData(list);
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showShort(WarCasperActivity.this, "网络加载数据失败");
				}
			}else{
				MyToast.showShort(WarCasperActivity.this, "网络加载数据失败");
			}
			super.onPostExecute(result);
		}
	}
}

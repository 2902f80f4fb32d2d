/*
 * Shows a pull-to-refresh list filled from server requests. Subclasses supply the URL, parse the
 * reply into items, give each row's text and handle taps. onCreate installs the layout, wires back
 * and refresh, and starts GetDataTask with a progress dialog; later pulls start it again with the
 * pull layout instead of the dialog. Each successful parse appends to mDatas and rebuilds the list
 * through initView, whose adapter reads mDatas directly. Load-more fetches nothing and only closes
 * its indicator.
 */
package com.valtetro.goodstudent.middle.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.ui.PullToRefresh.PullToRefreshLayout;
import com.valtetro.goodstudent.middle.ui.PullToRefresh.PullableListView;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity<T> extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	private PullableListView baseList;
	public abstract String setUrl();
	/**
	 * A null return means no more data, and any exception thrown here is reported as a bad reply
	 * format.
	 */
	public abstract ArrayList<T> HandleResult(String result);
	public abstract String initText(int position);
	public abstract void setItemOnClick(int position);
	public static final int REFRESH_SUCCEED = 0;
	/**
	 * Shared by reference with the adapter, so items appended here appear once the adapter is set
	 * again.
	 */
	private ArrayList<T> mDatas = new ArrayList<T>();
	private MyListAdapter myListAdapter;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_base_list);
		getBtn_Left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this, "recently_time");
		// setUrl is called only here; the refresh path asks getUrl instead.
		url = setUrl();
		// A null pull layout marks the first load, which shows a progress dialog instead of a pull
		// indicator.
		new GetDataTask(null).execute(url,"1");
	}
	private void initView() {
		baseList = (PullableListView)findViewById(R.id.lv_volume);
		// A new adapter is built after every successful load, wrapping the same mDatas list.
		myListAdapter =new MyListAdapter(mDatas);
		baseList.setAdapter(myListAdapter);

		baseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setItemOnClick(position);
			}
		});
	}
// 刷新
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new GetDataTask(pullToRefreshLayout).execute(getUrl(), "1");
	}
	// 加载更多
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Load-more posts this after a 1000 ms delay and always reports REFRESH_SUCCEED
				// without making a request.
				pullToRefreshLayout.refreshFinish(REFRESH_SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	class MyListAdapter extends BaseAdapter {
		private List<T> mList;
		private LinearLayout llItemLayout;

		public MyListAdapter(List<T> mList) {
			this.mList = mList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyTypeViewHolder holder;
			if (convertView == null) {
				holder = new MyTypeViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_knowledge, null);
				// 父类布局
				llItemLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_item_base);

				holder.tvChapter = (TextView) convertView
						.findViewById(R.id.tv_knowledge);
				convertView.setTag(holder);
			} else {
				holder = (MyTypeViewHolder) convertView.getTag();
			}
			// Row text comes from the subclass by position, so initText must handle every index of
			// the data it returned.
			String text = initText(position);
				holder.tvChapter.setText(text);
				holder.tvChapter
						.setTextColor(Color.parseColor("#000000"));
				llItemLayout
				.setBackgroundResource(R.drawable.unit_item_selector);
			return convertView;
		}

	class MyTypeViewHolder {
		TextView tvChapter;
	}

	}
class GetDataTask extends AsyncTask<String, Void, Boolean> {
	private String results;
	PullToRefreshLayout mPullToRefreshLayout;
	public GetDataTask(PullToRefreshLayout mPullToRefreshLayout){
		this.mPullToRefreshLayout = mPullToRefreshLayout;
	}

	@Override
	protected void onPreExecute() {
		if (mPullToRefreshLayout==null) {
			// Only the first load shows this dialog, and onPostExecute closes it whatever the
			// outcome.
			DialogUtil.showProgressDialog(BaseListActivity.this, "数据加载中... ");
		}
		super.onPreExecute();
	}
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean isSuccess = false;
		try {
			// A null URL skips the request and the task reports failure, the same as an
			// IOException.
			if (params[0] != null) {
				results = HttpUtils.doPost(params[0],params[1]);
				isSuccess = true;
			}
		} catch (IOException e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		DialogUtil.closeProgressDialog();
		// A pull ends once its page is in or has failed.
		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.refreshFinish(result ? REFRESH_SUCCEED : 1);
		}
		if (result) {
			try {

				System.out.println(results+"====result");
				// 处理返回数据
				ArrayList<T> list = HandleResult(results);
				if(list == null){
					MyToast.show(getApplicationContext(), "暂无更多数据 ", Toast.LENGTH_SHORT);
				}else{
					// Items are added after the rows already there; nothing here ever removes or
					// replaces them.
					mDatas.addAll(list);
					initView();
				}
				} catch (Exception e) {
					MyToast.show(getApplicationContext(), "数据返回格式错误", Toast.LENGTH_SHORT);
			}
			} else {
				MyToast.show(getApplicationContext(), "未请求到数据 ", Toast.LENGTH_SHORT);
			}
			super.onPostExecute(result);
	}
}
	/**
	 * Pull-to-refresh uses this URL; unless a subclass overrides it, the null return means a pull
	 * makes no request and ends as a failure.
	 */
	protected String getUrl(){
		return null;
	};
}

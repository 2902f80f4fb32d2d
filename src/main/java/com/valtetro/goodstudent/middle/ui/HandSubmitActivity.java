/*
 * Shows the outcome of a submitted mock exam. It fetches the user's result for the exam code
 * passed in the Intent, then shows either a pending-review notice or a report with the score,
 * answered and wrong counts and a numbered grid of questions. onCreate starts a background thread
 * that prepares the share image path, and a SubmitAsyn request whose onPostExecute sets
 * moldReport. viewShow, getCommon, getRight, the grid click handler and the share button all read
 * moldReport. onComplete, onCancel and onError wrap share results in Messages and post them
 * through UIHandler to handleMessage, which shows toasts or logs an analytics event.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.MoldReportBean;
import com.valtetro.goodstudent.middle.bean.ResultsBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.ShareUtils;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**模考提交成功显示
 */
public class HandSubmitActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener,Handler.Callback {
	private Button button_hand_again;
	private Button btn_Right;
	private GridView gridView_hand_analy;
	private TextView textView_hand_score;
	private TextView textView_hand_wrong;
	private TextView textView_hand_hour;
	private TextView textView_hand_common;
	private RoundProgressBar update_progress;
	/**
	 * Both are read from the launching Intent in initView and passed on unchanged to the result
	 * request, the analysis screen and a retake.
	 */
	private String examCode;
	private String examName;
	private ImageView imageView_hand_submit;
	private LinearLayout linearLayout_hand_submit;
	/**
	 * Null until SubmitAsyn parses a report, so every reader here relies on the report branch
	 * having run.
	 */
	private MoldReportBean moldReport;
	private GridViewAdapter adapter;
	private String shareImage;//分享归地址
	private Thread shareImageThread;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_hand_submit);
		initView();
		
		shareImageThread = new Thread(){
			public void run() {
				// This runs off the main thread. shareImage stays null until it returns, and the
				// share call waits for it.
				shareImage = ShareUtils.initImagePath(HandSubmitActivity.this);
			};
		};
		shareImageThread.start();
		
		// This runs after initView so examCode is already set. The single parameter is joined as
		// userName/examCode, e.g. u1/E01, and appended to the detail URL.
		SubmitAsyn asyn=new SubmitAsyn();
		String userName = Constant.userInfo.userName;
		asyn.execute(userName+"/"+examCode);
	}
	
	private void initView() {
		btn_Right = getBtn_Right();
		this.getBtn_Left().setOnClickListener(this);
		btn_Right.setOnClickListener(this);
		btn_Right.setText("分享");
		
		Intent intent = getIntent();
		examCode = intent.getStringExtra("examCode");
		examName = intent.getStringExtra("examName");
		String totalScore = intent.getStringExtra("totalScore");

		button_hand_again = (Button) findViewById(R.id.button_hand_again);
		button_hand_again.setOnClickListener(this);
		update_progress = (RoundProgressBar) findViewById(R.id.update_progress);
		gridView_hand_analy = (GridView) findViewById(R.id.gridView_hand_analy);
		textView_hand_score = (TextView) findViewById(R.id.textView_hand_score);
		textView_hand_wrong = (TextView) findViewById(R.id.textView_hand_wrong);
		textView_hand_hour = (TextView) findViewById(R.id.textView_hand_twohour);
		textView_hand_common = (TextView) findViewById(R.id.textView_hand_common);
		imageView_hand_submit = (ImageView) findViewById(R.id.imageView_hand_submit);
		linearLayout_hand_submit = (LinearLayout) findViewById(R.id.linearLayout_hand_submit);
		TextView textView_hand_totalScore = (TextView) findViewById(R.id.textView_hand_totalScore);
		// totalScore comes straight from the Intent, so it is shown even while the result is still
		// under review.
		textView_hand_totalScore.setText("总分："+totalScore);
		
		gridView_hand_analy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position is zero-based but is sent as one-based text. Tapping the third
				// cell of a 20-question report sends position "3" and size "20" together with that
				// question's ResultsBean.
				Intent intent = new Intent(HandSubmitActivity.this, MoldAnalysisActivity.class);
				intent.putExtra("result", (Serializable)moldReport.getResults().get(position));
				intent.putExtra("examName", examName);
				intent.putExtra("position", (position+1)+"");
				intent.putExtra("size", moldReport.getResults().size()+"");
				startActivity(intent);
			}
		});
	
	}
	
	/**
	 * content is both the screen title and the mode. Text containing 提交成功 shows only the image and
	 * the review-hours text. Text containing 模考报告 shows the report panel, the retake button and
	 * the share button. Any other text only sets the title.
	 */
	public void viewShow(String content,LinearLayout ll,Button bn,ImageView iv,TextView tv){
		setTitle(content);
		if(content.contains("提交成功")){
			ll.setVisibility(View.GONE);
			bn.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			btn_Right.setVisibility(View.GONE);
		}else if(content.contains("模考报告")){
			iv.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
			bn.setVisibility(View.VISIBLE);
			btn_Right.setVisibility(View.VISIBLE);
			// Example: 20 results, 2 of them with myAnswer "null" and 15 marked right, give common
			// 18 and wrong 3. The user's score fills both the number and the round progress bar.
			int wrong = getCommon()-getRight();
			textView_hand_score.setText(moldReport.getUserTotalScore()+"");
			update_progress.setProgress(moldReport.getUserTotalScore());
			textView_hand_common.setText(getCommon()+"道");
			textView_hand_wrong.setText(wrong+"道");
		}
	}
	
	/**
	 * Counts answered questions: an answer counts unless its text is exactly the string "null". It
	 * requires moldReport and every myAnswer to be non-null.
	 */
	private int getCommon() {
		int num = 0;
		for (int i = 0; i < moldReport.getResults().size(); i++) {
			if(!moldReport.getResults().get(i).getMyAnswer().equals("null")){
				num++;
			}
		}
		return num;
	}
	
	/**
	 * Counts results whose getRight() is true, whether or not they were answered.
	 */
	private int getRight() {
		int num = 0;
		for (int i = 0; i < moldReport.getResults().size(); i++) {
			if(moldReport.getResults().get(i).getRight()){
				num++;
			}
		}
		return num;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Starts a fresh attempt at the same exam and finishes this screen, so Back from the new
		// test does not return to this report.
		case R.id.button_hand_again:
			Intent intent = new Intent(this, MoldTestActivity.class);
			intent.putExtra("examCode", examCode);
			intent.putExtra("examName", examName);
			startActivity(intent);
			finish();
			break;
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.base_btn_right:
			try {
				// join blocks the main thread until the image thread ends. An interrupt or an
				// encoding failure in showShare is only logged, and no share sheet opens. The
				// first share value is all questions minus right ones, e.g. 20 − 15 = 5. Score and
				// question count are passed as strings.
				shareImageThread.join();
				ShareUtils.showShare(moldReport.getResults().size() - getRight(),
						moldReport.getExamName(), "", moldReport.getUserTotalScore()+"",moldReport.getResults().size()+"",
						shareImage, this,this);
			} catch (UnsupportedEncodingException | InterruptedException e1) {
				e1.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 is the outcome code that handleMessage reads under MSG_ACTION_CCALLBACK: 3 here for
		// cancel, 1 in onComplete for success.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		
	}
	/**
	 * Values of Message.what that select a branch in handleMessage.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		// 在子线程中将Toast代码加入消息队列中
		Message msg = new Message();
		msg.what = MSG_TOAST;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		NotificationManager nm;
		switch(msg.what) {
		case MSG_TOAST: {
			// Both WeChat exceptions give the same client-unavailable text. Any other Throwable
			// gives the duplicate-content text when its text mentions duplicate publication,
			// otherwise share_failed_error if its text contains "error", otherwise share_failed.
			String tost;
			Object obj = msg.obj;
			if (obj instanceof WechatClientNotExistException) {
				tost = getResources().getString(
						R.string.wechat_client_inavailable);
			} else if (obj instanceof WechatTimelineNotSupportedException) {
				tost = getResources().getString(
						R.string.wechat_client_inavailable);
			} else if (obj instanceof Throwable) {
				Throwable throwable = (Throwable) obj;

				String error = throwable.toString();

				// 分享失败可能服务器存在相同内容的微博
				if (error != null && error.contains("prevent duplicate publication")) {
					tost = getResources().getString(R.string.prevent_duplicate);
				} else if (obj.toString().contains("error")) {
					tost = getResources().getString(R.string.share_failed_error);
				} else {
					tost = getResources().getString(R.string.share_failed);
				}
			} else if (obj.toString().contains("error")) {
				tost = getResources().getString(R.string.share_failed_error);
			} else {
				tost = getResources().getString(R.string.share_failed);
			}
			Toast.makeText(this, tost, Toast.LENGTH_SHORT).show();
		}
		break;
		case MSG_ACTION_CCALLBACK: {
			// Only a success logs the EXAM_RESULT_SHARE analytics event. A cancel shows a toast.
			switch(msg.arg1) {
				case 1: {
					// 成功
					MobclickAgent.onEvent(this,"EXAM_RESULT_SHARE");
				} break;
				case 2: {
					// 失败
					Toast.makeText(this, "错误了", Toast.LENGTH_SHORT).show();
				} break;
				case 3: {
					// 取消
					Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
				} break;
			}
		}
		break;
		case MSG_CANCEL_NOTIFY: {
			// obj is expected to be a NotificationManager, and arg1 is the id of the notification
			// to cancel.
			nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
		break;
		}
		return false;
	}
	/**
	 * 异步操作类
	 */
	class SubmitAsyn extends AsyncTask<String, Void, Boolean>{
		/**
		 * Response body set in doInBackground and read on the UI thread in onPostExecute.
		 */
		String respon;
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(HandSubmitActivity.this, "数据处理中...");
			super.onPreExecute();
		};
		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			try {
				// Any exception leaves b false and respon null. onPostExecute then skips every
				// view update and tells the user.
				String url = Constant.POST_IP+"examdetail4user/get/"+params[0];
				respon = HttpUtils.get(url);
				b=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the dialog from onPreExecute first, on success or failure.
			DialogUtil.closeProgressDialog();
			if(result){
				// A response holding this review-pending phrase is a plain message, not JSON, so
				// it is checked before any parsing. Anything else is parsed as a MoldReportBean.
				if(respon.contains("审卷中，两小时后再请求!")){
					viewShow("提交成功", linearLayout_hand_submit, button_hand_again, imageView_hand_submit, textView_hand_hour);
				}else{
					moldReport = JsonUtil.getEntityFromJson(respon, MoldReportBean.class);
					viewShow("模考报告", linearLayout_hand_submit, button_hand_again, imageView_hand_submit, textView_hand_hour);
					// The grid adapter and viewShow read the same results list from moldReport.
					adapter = new GridViewAdapter(moldReport.getResults());
					gridView_hand_analy.setAdapter(adapter);
				}
			}else{
				Toast.makeText(HandSubmitActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 模考报告适配器
	 */
	class GridViewAdapter extends BaseAdapter{
		/**
		 * Keeps the list passed in, so positions match moldReport.getResults() used by the click
		 * handler.
		 */
		List<ResultsBean> results;
		public GridViewAdapter(List<ResultsBean> results) {
			this.results = results;
		}
		@Override
		public int getCount() {
			return results.size();
		}
		@Override
		public Object getItem(int position) {
			return results.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflated cell keeps its TextView in the view tag, so recycled cells skip
			// findViewById.
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(HandSubmitActivity.this).inflate(R.layout.item_options, parent, false);
				holder.textView_option = (TextView) convertView.findViewById(R.id.textView_options);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView_option.setText(position+1+"");
			// Right answers get the right background and others the wrong one. An unanswered
			// question (myAnswer "null") then overrides either with the normal background and
			// tv_hasAccount text color. So a skipped question shows as neutral, not wrong.
			if(results.get(position).getRight()){
				holder.textView_option.setTextColor(getResources().getColor(R.color.white));
				holder.textView_option.setBackgroundResource(R.drawable.ic_option_right);
			}else{
				holder.textView_option.setTextColor(getResources().getColor(R.color.white));
				holder.textView_option.setBackgroundResource(R.drawable.ic_option_wrong);
			}
			if(results.get(position).getMyAnswer().equals("null")){
				holder.textView_option.setTextColor(getResources().getColor(R.color.tv_hasAccount));
				holder.textView_option.setBackgroundResource(R.drawable.ic_option_normal);
			}
			return convertView;
		}
		class ViewHolder{
			private TextView textView_option;
		}
	}
	
}

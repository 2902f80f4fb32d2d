/*
 * Shows the analysis of one mock-exam question whose result arrives as a serialized extra in the
 * intent. initView starts two independent background requests: one posts the question code and
 * fills the stem, correct answer, written analysis and option list; the other fetches answer
 * statistics and shows the accuracy line. The audio button keeps its play or pause state in the
 * view tag, which onClick reads and setRadioStatus writes. Sharing waits on a background thread
 * that resolves the share image path. Share SDK callbacks are passed to UIHandler with this
 * activity as the callback, so toasts and analytics are done in handleMessage.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.bean.ResultsBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.ListViewUtility;
import com.valtetro.goodstudent.middle.util.Player;
import com.valtetro.goodstudent.middle.util.ShareUtils;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TextViewUtil;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模考解析
 */
public class MoldAnalysisActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {
	/**
	 * Values of Message.what for handleMessage: MSG_TOAST carries a share error throwable,
	 * MSG_ACTION_CCALLBACK carries an outcome code in arg1, and MSG_CANCEL_NOTIFY carries a
	 * NotificationManager and a notification id.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	/**
	 * Shared by the completion listener, the worker thread that calls playUrl, the pause branch of
	 * onClick and onDestroy.
	 */
	private Player player;
	/**
	 * Both are set by jsonString; until the stem request returns they are null, so an early share
	 * passes a null stem and the adapter has nothing to match as the right answer.
	 */
	private String stem;
	private String answer;
	private ImageView imageView_analysis_radio;
	private TextView textView_analysis_stem;
	private TextView textView_analysis_right;
	private TextView textView_analysis_selected;
	private TextView textView_analysis_accuracy;
	private TextView textView_analysis_analyze;
	private TextView textView_analysis_radio;
	private ListView listView_analysis_options;
	private LinearLayout linearLayout_analysis_radio;
	private List<OptionBean> list_option;
	/**
	 * These two values are also stored as the tag of linearLayout_analysis_radio, which is how
	 * onClick knows the button's current state.
	 */
	private final int RADIO_PLAY = 0;
	private final int RADIO_PAUSE = 1;
	private OptionListAdapter adapter;
	/**
	 * Supplies the question code for both requests and for sharing, and the user's own answer for
	 * the selected text and the wrong-option highlight.
	 */
	private ResultsBean result;
	private String audio;
	private String shareImage;
	/**
	 * Written once on its own thread; the share branch of onClick joins it before reading
	 * shareImage.
	 */
	private Thread shareImageThread;
	private String examName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_mold_analysis);
		// When the audio ends, the button returns to the play state so the next tap starts
		// playback again.
		MediaPlayer.OnCompletionListener myCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setRadioStatus(RADIO_PLAY);
			}
		};
		player = new Player(myCompletionListener);

		// The share image path is resolved off the main thread. The share button waits for it.
		shareImageThread = new Thread() {
			public void run() {
				shareImage = ShareUtils.initImagePath(MoldAnalysisActivity.this);
			}
		};
		shareImageThread.start();

		initView();
	}

	private void initView() {
		setTitle("模考解析");
		Button btn_Right = getBtn_Right();
		btn_Right.setOnClickListener(this);
		btn_Right.setText("分享");
		getBtn_Left().setOnClickListener(this);
		TextView textView_mold_paper = (TextView) findViewById(R.id.textView_mold_paper);
		TextView textView_mold_option = (TextView) findViewById(R.id.textView_mold_option);
		listView_analysis_options = (ListView) findViewById(R.id.listView_analysis_options);
		textView_analysis_stem = (TextView) findViewById(R.id.textView_analysis_stem);
		textView_analysis_right = (TextView) findViewById(R.id.textView_analysis_right);
		textView_analysis_selected = (TextView) findViewById(R.id.textView_analysis_selected);
		textView_analysis_accuracy = (TextView) findViewById(R.id.textView_analysis_accuracy);
		textView_analysis_analyze = (TextView) findViewById(R.id.textView_analysis_analyze);
		textView_analysis_radio = (TextView) findViewById(R.id.textView_analysis_radio);
		imageView_analysis_radio = (ImageView) findViewById(R.id.imageView_analysis_radio);
		linearLayout_analysis_radio = (LinearLayout) findViewById(R.id.linearLayout_analysis_radio);
		// Sets the initial tag, which onClick's Integer.valueOf(v.getTag().toString()) needs on
		// the first tap.
		setRadioStatus(RADIO_PLAY);
		// The options are only shown with their right and wrong marks, so the list does not take
		// touches.
		listView_analysis_options.setEnabled(false);
		String size = getIntent().getStringExtra("size");
		examName = getIntent().getStringExtra("examName");
		textView_mold_paper.setText(examName);
		linearLayout_analysis_radio.setOnClickListener(this);
		String position = getIntent().getStringExtra("position");
		// Both extras are read as strings, so a missing one is shown as "null", for example
		// "3/null".
		textView_mold_option.setText(position + "/" + size);

		// The JSONException catch below does not cover a missing result extra; getQuestionCode on
		// a null result would throw outside it.
		result = (ResultsBean) getIntent().getSerializableExtra("result");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", result.getQuestionCode());
			// The two tasks finish in either order; each writes only its own views, so neither
			// waits for the other.
			new FindStemAsync().execute("find/single-answer.json",
					jsonObject.toString());
			new StatAnalyzeAsync().execute(result.getQuestionCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析试题
	 * 
	 * @param testBean
	 */
	private void getOptionList(String testBean) {
		// Each element needs both optionKey and optionValue; one missing key throws, is caught,
		// and no list is shown, because list_option and the adapter are set only after the loop.
		List<OptionBean> opBean = new ArrayList<OptionBean>();
		try {
			JSONArray jsonArray = new JSONArray(testBean);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				OptionBean optionBean = new OptionBean();
				optionBean.setOptionKey(object.getString("optionKey"));
				optionBean.setOptionValue(object.getString("optionValue"));
				opBean.add(optionBean);
			}
			list_option = opBean;
			adapter = new OptionListAdapter(list_option);
			listView_analysis_options.setAdapter(adapter);
			// 动态计算ListView的高度
			ListViewUtility
					.setListViewHeightBasedOnChildren(listView_analysis_options);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析请求解析
	 * 
	 * @param string
	 */
	private void jsonString(String string) {
		// Expects the keys stem, option, analyze, answer and audio; option and analyze hold JSON
		// arrays as text, trimmed by StringUtil.trim before parsing. Any failure, including a null
		// response from FindStemAsync, ends in the toast.
		try {
			JSONObject jsonObject = new JSONObject(string);
			stem = jsonObject.getString("stem");
			StringBuffer sb = new StringBuffer();
			String option = jsonObject.getString("option");
			String analyze = jsonObject.getString("analyze");
			answer = jsonObject.getString("answer");
			audio = jsonObject.getString("audio");
			new TextViewUtil(this, textView_analysis_stem, stem).initData();
			textView_analysis_right.setText(answer);
			JSONArray json = new JSONArray(StringUtil.trim(analyze));
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonO = json.getJSONObject(i);
				// Each entry becomes key plus value plus four spaces, so entries with keys "A" and
				// "B" read "A… B…" on one line.
				sb.append(jsonO.getString("analyzeKey"))
						.append(jsonO.getString("analyzeValue"))
						.append("    ");
			}
			new TextViewUtil(this, textView_analysis_analyze, sb.toString())
					.initData();
			// The literal text "null" marks an unanswered question and is shown as "--".
			if (result.getMyAnswer().equals("null")) {
				textView_analysis_selected.setText("--");
			} else {
				textView_analysis_selected.setText(result.getMyAnswer());
			}
			// Options are built last, after answer has been set, because the adapter compares each
			// option key with answer.
			getOptionList(StringUtil.trim(option));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 统计结果请求解析
	 * 
	 * @param string
	 */
	private void jsonStatString(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			int totalTime = jsonObject.getInt("totalTime");
			int rightTime = jsonObject.getInt("rightTime");
			// Integer arithmetic truncates: 7 right out of 9 gives 700 / 9 = 77. A totalTime of 0
			// throws ArithmeticException, which is caught, and the accuracy text stays as it was.
			int right = rightTime * 100 / totalTime;
			textView_analysis_accuracy.setText("此题共有" + totalTime + "人解答, "
					+ rightTime + "人答对, 正确率为:" + right + "%");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			// Leaving resets the button; playback itself is stopped in onDestroy.
			setRadioStatus(RADIO_PLAY);
			finish();
			break;
		case R.id.linearLayout_analysis_radio:

			switch (Integer.valueOf(v.getTag().toString())) {
			case RADIO_PLAY:
				setRadioStatus(RADIO_PAUSE);
				// playUrl runs on a worker thread so loading the audio does not block the UI; the
				// button already shows pause before it starts.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							player.playUrl(audio);

						} catch (Exception e) {
							e.printStackTrace();
							// Nothing plays, so the button goes back to the play state.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setRadioStatus(RADIO_PLAY);
									Toast.makeText(MoldAnalysisActivity.this, "语音播放失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
				break;
			case RADIO_PAUSE:
				setRadioStatus(RADIO_PLAY);
				player.pause();
				break;
			default:
				break;
			}
			break;
        case R.id.base_btn_right:
			try {
				// Blocks the UI thread until the image path is resolved, which is usually already
				// done; if the wait is interrupted, the catch skips the share.
				shareImageThread.join();
				ShareUtils.showShare(10, result.getQuestionCode(), stem, null, null, shareImage,this, this);
			} catch (UnsupportedEncodingException | InterruptedException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 语音解析按钮的状态
	 * 
	 * @param status
	 *            0播放 1暂停
	 */
	public void setRadioStatus(int status) {
		switch (status) {
		case RADIO_PLAY:
			textView_analysis_radio.setText("专家语音解析");
			linearLayout_analysis_radio.setTag(RADIO_PLAY);
			imageView_analysis_radio.setImageResource(R.drawable.ic_radio_start);
			break;
		case RADIO_PAUSE:
			textView_analysis_radio.setText("停止");
			linearLayout_analysis_radio.setTag(RADIO_PAUSE);
			imageView_analysis_radio
					.setImageResource(R.drawable.ic_radio_pause);
			break;
		default:
			break;
		}
	}

	/**
	 * 列表适配器
	 * 
	 */
	class OptionListAdapter extends BaseAdapter {
		/**
		 * Holds the same list instance that was passed in, so notifyDataSetChanged reflects
		 * changes made to list_option.
		 */
		List<OptionBean> list;

		public OptionListAdapter(List<OptionBean> list_option) {
			list = list_option;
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MoldAnalysisActivity.this)
						.inflate(R.layout.item_option, parent, false);
				holder = new ViewHolder();
				holder.textView_option_key = (TextView) convertView
						.findViewById(R.id.btn_option);
				holder.textView_option_value = (TextView) convertView
						.findViewById(R.id.tv_option);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list.get(position).getOptionKey().equals(answer)) {
				holder.textView_option_key.setTextColor(getResources()
						.getColor(R.color.white));
				holder.textView_option_key
						.setBackgroundResource(R.drawable.ic_option_right);
			} else if (list.get(position).getOptionKey()
					.equals(result.getMyAnswer())) {
				holder.textView_option_key.setTextColor(getResources()
						.getColor(R.color.white));
				holder.textView_option_key
						.setBackgroundResource(R.drawable.ic_option_wrong);
			}
			holder.textView_option_key.setText(list.get(position).getOptionKey());
			new TextViewUtil(MoldAnalysisActivity.this,
					holder.textView_option_value, list.get(position)
							.getOptionValue()).initData();
			return convertView;
		}

		class ViewHolder {
			private TextView textView_option_key;
			private TextView textView_option_value;
		}
	}

	/**
	 * 试题详情 请求解析
	 * 
	 */
	class FindStemAsync extends AsyncTask<String, Void, Boolean> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step ends.
		 */
		String string;

		@Override
		protected void onPreExecute() {
			// The dialog shown here is closed in onPostExecute before the response is parsed.
			DialogUtil.showProgressDialog(MoldAnalysisActivity.this, "数据加载中...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				string = HttpUtils.doPost(Constant.POST_IP + params[0],
						params[1]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This returns true even when the request threw, so the progress dialog is always
			// closed. In that case string stays null, and jsonString's catch handles the failed
			// parse and tells the user.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				DialogUtil.closeProgressDialog();
				jsonString(string);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 统计结果 请求解析
	 * 
	 */
	class StatAnalyzeAsync extends AsyncTask<String, Void, Boolean> {
		String string;

		/**
		 * Returns false on any exception, so no parse is tried and the accuracy text keeps its
		 * layout default; this task shows no progress dialog.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// For a question code q the path is "question/q/doquestion/stat.json" under
				// Constant.POST_IP.
				string = HttpUtils.get(Constant.POST_IP + "question/"
						+ params[0] + "/doquestion/stat.json");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				jsonStatString(string);
			}
			super.onPostExecute(result);
		}
	}

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Stops playback so audio does not go on after the screen is gone.
            player.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // arg1 uses 3 for cancel and 1 for complete (see onComplete); arg2 is the action code and
        // obj the platform. handleMessage shows the toast instead of this callback.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Errors go out as MSG_TOAST carrying the throwable, not as MSG_ACTION_CCALLBACK with arg1
        // 2, so the message text is chosen from the exception type and text.
        throwable.printStackTrace();

        Message msg = new Message();
        msg.what = MSG_TOAST;
        msg.arg1 = 2;
        msg.arg2 = i;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_TOAST: {
                String text;
                // The checks run in order: no WeChat client, timeline not supported (both give the
                // same string), a duplicate-publication message, any text containing "error", and
                // otherwise the generic failure string.
                if (message.obj instanceof WechatClientNotExistException){
                    text= getResources().getString(R.string.wechat_client_inavailable);
                }else if(message.obj instanceof WechatTimelineNotSupportedException) {
                    text = getResources().getString(R.string.wechat_client_inavailable);
                }else if(message.obj instanceof Throwable && message.obj.toString() != null && message.obj.toString().contains("prevent duplicate publication")){
                    text = getResources().getString(R.string.prevent_duplicate);
                }else if (message.obj.toString().contains("error")){
                    text =getResources().getString(R.string.share_failed_error);
                } else {
                    text  = getResources().getString(R.string.share_failed);
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_ACTION_CCALLBACK: {
                switch (message.arg1) {
                    case 1: {
                        // A successful share logs an analytics event and shows no toast.
                        MobclickAgent.onEvent(this, "LEARN_KNOWLEDGE_VIDEO_SHARE");
                        // 成功
                    }
                    break;
                    case 2: {
                        // 失败
                        Toast.makeText(this, "错误了", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case 3: {
                        // 取消
                        Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
            break;
            case MSG_CANCEL_NOTIFY: {
                // Expects the manager in obj and the notification id in arg1; a null manager is
                // ignored.
                NotificationManager nm = (NotificationManager) message.obj;
                if (nm != null) {
                    nm.cancel(message.arg1);
                }
            }
            break;
        }
        return false;
    }
}

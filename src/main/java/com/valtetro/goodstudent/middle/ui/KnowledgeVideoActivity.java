/*
 * Shows the video for one knowledge point. The knowledge entity and difficulty level come from the
 * launching intent, and a background task fetches the matching video record. The description is
 * then shown, and play and share are enabled only when the record has a URL. All clicks go through
 * onClick: play checks a Wi-Fi preference, exercise may first warn through a dialog when logged
 * out, and share waits on an image-path thread before calling the share helper. Share SDK
 * callbacks are posted through UIHandler to handleMessage, where toasts and analytics run;
 * videoEntity is written by the task and read by the click handlers.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;
import com.valtetro.goodstudent.middle.bean.VideoEntity;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.ShareUtils;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class KnowledgeVideoActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener,
		Handler.Callback {
	/**
	 * Each value is used twice: as msg.what for handleMessage's outer switch, and as arg1 that the
	 * inner switch compares with 1, 2 and 3. So onComplete's MSG_TOAST (1) reaches the success
	 * case and onCancel's MSG_CANCEL_NOTIFY (3) reaches the cancel case.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	private final String TAG = "KnowledgeVideoActivity";
	private VideoEntity videoEntity;// 视频实体
	private TextView tvVideoDes;// 视频描述
	private ImageButton ibVideoPlay;// 开始视频按钮
	private Button btn_Right;
	private KnowledgeEntity knowledgeEntity;
	private RelativeLayout rl_video;
	private String shareImage;
	private Thread shareImageThread;
	/**
	 * Level 1 keeps this screen open after an exercise starts; any other level finishes it.
	 */
	private int difficultyLevel = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_knowledge_video);
		MyApplication.getInstance().addActvity(this);
		ShareSDK.initSDK(this);
		// share waits for this thread, so it reads the path the thread wrote
		shareImageThread = new Thread() {
			public void run() {
				shareImage = ShareUtils.initImagePath(KnowledgeVideoActivity.this);
			}
		};
		shareImageThread.start();

		Constant.addActvity(this);
		// A missing extra falls back to 1, so the screen stays behind the exercise.
		difficultyLevel = getIntent().getIntExtra("difficultyLevel", 1);

		initView();
	}

	private void initView() {
		btn_Right = getBtn_Right();
		btn_Right.setText("分享");
		btn_Right.setOnClickListener(this);
		// Share shows only once a video with a link is in (GetVideoTask.onPostExecute).
		hideBtnRight();
		getBtn_Left().setOnClickListener(this);

		// The launching intent must carry this extra: its code keys the video request and its name
		// becomes the title.
		knowledgeEntity = (KnowledgeEntity) getIntent().getSerializableExtra("Knowledge");
		// 获取相关视频
		new GetVideoTask().execute(knowledgeEntity.getCode());
		// 知识点名称
		setTitle(knowledgeEntity.getName());

		rl_video = (RelativeLayout) findViewById(R.id.rl_video);

		ibVideoPlay = (ImageButton) findViewById(R.id.ib_video_play);
		ibVideoPlay.setOnClickListener(this);

		tvVideoDes = (TextView) findViewById(R.id.tv_video_desc);

		Button btnExercise = (Button) findViewById(R.id.btn_exercise);
		btnExercise.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.ib_video_play:// 视频播放
			// Until GetVideoTask succeeds, videoEntity stays null, so an early tap or a failed
			// load shows the no-video toast instead of opening the player.
			if (videoEntity != null && videoEntity.getUrl() != null && !"".equals(videoEntity.getUrl())) {
				// A state other than WIFI blocks playback only when the "video_wifi_use"
				// preference is true.
				if (HttpUtils.getNetworkState(this) != HttpUtils.NETWORN_WIFI) {// 判断网络
					// A missing preference reads as false, so by default playback goes ahead on
					// mobile data too.
					boolean lastUserWIFM = PreferenceUtils.getPrefBoolean(this, "video_wifi_use", false);
					if (lastUserWIFM) {
						MyToast.showShort(this, "当前非WIFI网络，若想观看视频请在设置中修改配置");
						return;
					}
				}

				Intent intent = new Intent(this, VideoPlayActivity.class);
				intent.putExtra("VIDEO_ENTIVY", videoEntity);
				startActivity(intent);
			} else {
				MyToast.show(this, "该知识点无视频资源", Toast.LENGTH_SHORT);
			}

			break;
		case R.id.btn_exercise:// 马上做题
			MobclickAgent.onEvent(this, "LEARN_DO_KNOWLEDGE_TESTS");

			// When not logged in, the dialog's left button still opens the exercise and the right
			// button opens login instead; the screen stays until the user chooses.
			if (Constant.userLogin == null || !Constant.userLogin.getLoginStatus()) {// 未登录时提示做题历史不会记录
				// The break skips the difficulty check below; the dialog's left button repeats
				// that check itself.
				showDialog("未登录状态下，做题历史将不会记录哦，您是否继续？", "继续", "登录");
				break;
			} else {
				Intent intent = new Intent(this, ExerciseActivity.class);
				intent.putExtra("Knowledge", knowledgeEntity);
				intent.putExtra("difficultyLevel", difficultyLevel);

				startActivity(intent);
			}
			// Any level other than 1 closes this screen once the exercise starts, here or at the
			// dialog's continue button.
			if (difficultyLevel != 1) {
				finish();
			}
			break;
		case R.id.base_btn_right:
			// 分享
			try {
				// join blocks this click until the image-path thread has finished; after the first
				// completion it returns at once. If the wait is interrupted, the catch below skips
				// the share.
				shareImageThread.join();
				// The description, URL, knowledge name and image path go to the share helper along
				// with the literal 20 and null; this activity is passed as both the context and
				// the PlatformActionListener that receives the result.
				ShareUtils.showShare(20, null, videoEntity.getVideoDesc(), videoEntity.getUrl(),
						knowledgeEntity.getName(), shareImage, this, this);
			} catch (UnsupportedEncodingException | InterruptedException e) {
				e.printStackTrace();

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a two-button dialog from a custom layout. The view is put on the dialog window after
	 * show(), replacing the dialog's own content.
	 */
	private void showDialog(String content, String leftStr, String rightStr) {
		final View view = View.inflate(this, R.layout.dialog_two_button, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText(content);
		Button btnLeft = (Button) view.findViewById(R.id.btn_cannel);
		btnLeft.setText(leftStr);
		Button btnRight = (Button) view.findViewById(R.id.btn_confirm);
		btnRight.setText(rightStr);
		tvContent.setText(content);
		final AlertDialog dialog = new AlertDialog.Builder(KnowledgeVideoActivity.this).create();
		view.findViewById(R.id.btn_cannel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Same launch as the logged-in path in onClick, including finishing for levels
				// other than 1.
				Intent intent = new Intent(KnowledgeVideoActivity.this, ExerciseActivity.class);
				intent.putExtra("Knowledge", knowledgeEntity);
				intent.putExtra("difficultyLevel", difficultyLevel);

				startActivity(intent);
				if (difficultyLevel != 1) {
					finish();
				}
			}
		});
		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login opens on top of this screen, which stays open, so going back returns here.
				Intent intent = new Intent(KnowledgeVideoActivity.this, LoginActivity.class);
				startActivity(intent);

				dialog.dismiss();

			}
		});
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	/**
	 * Takes the knowledge code as its single parameter and returns true only when both the request
	 * and the JSON parse succeed.
	 */
	class GetVideoTask extends AsyncTask<String, Void, Boolean> {
		private String videoJson;

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(KnowledgeVideoActivity.this, "数据加载中... ");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String knowledge = params[0];
			boolean b;
			try {
				// The code is URL-encoded as UTF-8 into the path; for example, a space becomes
				// '+'.
				String url = Constant.POST_IP + "wevideo/get/byknowledgecode/" + URLEncoder.encode(knowledge, "UTF-8");
				videoJson = HttpUtils.get(url);
				Log.i(TAG, "知识点获取视频 url   =  " + url);

				// Assigned on the background thread and read in onPostExecute. If an API, IO or
				// JSON exception is thrown, it keeps its earlier value (null on first load) and
				// the result is false.
				videoEntity = JsonUtil.getEntityFromJson(videoJson, VideoEntity.class);
				b = true;
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
				b = false;
			} catch (IOException e) {
				e.printStackTrace();
				b = false;
			} catch (JSONException e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			// On failure, only the progress dialog closes: the description stays blank and share
			// stays hidden.
			if (result) {
				tvVideoDes.setText(videoEntity.getVideoDesc());
				// A null or empty URL gets the no-video background, and both play and share are
				// hidden.
				if (videoEntity.getUrl() == null || "".equals(videoEntity.getUrl())) {
					rl_video.setBackgroundResource(R.drawable.no_video_default_bg);
					ibVideoPlay.setVisibility(View.GONE);
					btn_Right.setVisibility(View.GONE);
				} else {
					rl_video.setBackgroundResource(R.drawable.video_default_bg);
					ibVideoPlay.setVisibility(View.VISIBLE);
					btn_Right.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onCancel(Platform platform, int action) {
		// 取消分享
		Message msg = new Message();
		// arg1 3 sends this to the inner switch's cancel toast; the platform in obj is not read
		// there.
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = MSG_CANCEL_NOTIFY;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		// 分享成功
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = MSG_TOAST;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// 分享错误
		t.printStackTrace();
		Message msg = new Message();
		// The throwable goes in obj so handleMessage can pick the failure text from its type and
		// message.
		msg.what = MSG_TOAST;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Texts are checked in order: WeChat client missing and timeline unsupported share one
		// string. Next comes a message containing "prevent duplicate publication", then any
		// message containing "error", and otherwise the generic failure text.
		case MSG_TOAST: {
			String failtext = "";
			if (msg.obj instanceof WechatClientNotExistException) {
				failtext = getResources().getString(R.string.wechat_client_inavailable);
			} else if (msg.obj instanceof WechatTimelineNotSupportedException) {
				failtext = getResources().getString(R.string.wechat_client_inavailable);
			} else if (msg.obj instanceof Throwable
					&& msg.obj.toString() != null
					&& msg.obj.toString().contains("prevent duplicate publication")) {
				failtext = getResources().getString(R.string.prevent_duplicate);
			} else if (msg.obj.toString().contains("error")) {
				failtext = getResources().getString(R.string.share_failed_error);
			} else {
				failtext = getResources().getString(R.string.share_failed);
			}
			Toast.makeText(this, failtext, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			// arg1 1 (from onComplete) logs a share analytics event, and 3 (from onCancel) toasts
			// that sharing was cancelled.
			switch ((msg.arg1)) {
			case 1:// 成功
				MobclickAgent.onEvent(this, "LEARN_KNOWLEDGE_VIDEO_SHARE");
				break;
			case 2:// 失败
				Toast.makeText(this, "错误了", Toast.LENGTH_SHORT).show();
				return false;
			case 3:// 取消
				Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
			break;
		case MSG_CANCEL_NOTIFY: {
			// obj is expected to be a NotificationManager and arg1 the notification id to cancel;
			// a null obj is skipped.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		return false;
	}
}

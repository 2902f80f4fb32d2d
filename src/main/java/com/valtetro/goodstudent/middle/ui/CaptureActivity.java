/*
 * Scans a QR code with the camera, then posts the scanned text and the logged-in user's code to
 * the server and, on a "Success" reply, opens ScanLoginActivity with that text. Each onResume
 * builds a fresh CameraManager and opens it either at once, if the preview surface already exists,
 * or later from surfaceCreated. CaptureActivityHandler is created once the camera opens and
 * reports a decoded code through handleDecode. handleDecode gives sound and vibration feedback,
 * builds the JSON body and runs UploadScanCodeAsyn, whose result always finishes the activity.
 * onPause stops the handler and closes the camera, so the next resume starts over.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ResultBean;
import com.valtetro.goodstudent.middle.camera.CameraManager;
import com.valtetro.goodstudent.middle.decoding.CaptureActivityHandler;
import com.valtetro.goodstudent.middle.decoding.InactivityTimer;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描的Activity
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback , View.OnClickListener{
	/**
	 * Log tag used by the upload task.
	 */
	public static final String TAG = "CaptureActivity";
	/**
	 * Built only in initCamera and only when null; onPause sets it back to null so each resume
	 * gets a new one. It is null until the camera has opened.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True while the preview surface exists; onResume uses it to choose between opening the camera
	 * now and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and not assigned anywhere else here, so the handler always
	 * receives null for both this and characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	/* 扫描时的声音 */
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/* 扫描时的震动 */
	private boolean vibrate;
	/* 返回键 */
	private ImageButton btn_scan_back;
	/* 电视的id,也就是二维码当中的值 */
	private String televisionCode;
	/* 用户的id，访问接口的时候用 */
	private String userCode;
	/* json串的值 */
	private String jsonString;
	/**
	 * Vibration length in milliseconds for each successful scan.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private SurfaceView surfaceView;

	CameraManager cameraManager;

	public static final String QR_RESULT = "RESULT";
	/**
	 * Created once in onCreate, told of activity on each decode, and shut down in onDestroy.
	 */
	private InactivityTimer inactivityTimer;;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);

		btn_scan_back = (ImageButton) findViewById(R.id.btn_scan_back);
		btn_scan_back.setOnClickListener(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* 防止强制转化屏幕 */

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// A new manager on every resume, because onPause closed the previous one's driver; the
		// viewfinder is given the same instance.
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Opening the camera needs an existing surface: after a pause that kept the surface it
		// opens now, otherwise surfaceCreated opens it once the surface appears.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; vibration stays on in every mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped before the camera driver is closed.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The beep player outlives pauses, so it is released only here.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * If openDriver throws, this returns without creating a handler, so no decoding takes place
	 * until a later resume succeeds.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null before the camera has opened and after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Order per decoded code: reset the inactivity timer, give feedback, then start the upload.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		showResult(rawResult, barcode);
	}

	/**
	 * Example body: {"televisionCode":"<scanned text>","userCode":"<user code>"}. A JSONException
	 * is only printed, and the string is built from whatever fields were put.
	 */
	private void showResult(Result rawResult, Bitmap barcode) {
		// Kept in a field because onPostExecute forwards it to ScanLoginActivity.
		televisionCode = rawResult.getText();
		userCode = Constant.userLogin.getUserInfo().getCode();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("televisionCode", televisionCode);
			jsonObject.put("userCode", userCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString = jsonObject.toString();
		System.out.println("上传扫码状态的jsonString值为" + "-------------" + jsonString);
		// The generated id travels as the task's second parameter and ends up in the URL query.
		String requestId = Constant.makeNumbers(null, null);
		new UploadScanCodeAsyn().execute(jsonString ,requestId);
	}

	/**
	 * Does nothing while no handler exists.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, delayMS);
		}

	}

	/**
	 * 初始化播放声音
	 */
	private void initBeepSound() {
		// The player is built once and reused across resumes. If the asset fails to load it is
		// released and stays null, and the scan runs without sound.
		if (playBeep && mediaPlayer == null) {
			// Lets the hardware volume keys adjust the music stream that the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			try {
				AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
				try {
					mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				} finally {
					// Closed in finally so the descriptor is released even if setDataSource
					// throws.
					file.close();
				}
				mediaPlayer.setVolume(0.1f, 0.1f);
				// Prepared once here so each later start() can play straight away.
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/* 声音播放完毕的监听 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next scan's start() plays from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 扫描成功之后的振动与声音提示
	 */
	private void playBeepSoundAndVibrate() {
		// The beep needs both the flag and a player; the player is null if the ringer was not
		// normal on its first build or the asset failed to load.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels with RESULT_CANCELED; the focus and camera keys are consumed so they have
		// no effect here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan_back:// 返回
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Takes params[0] as the JSON body and params[1] as the request id; the response text is kept
	 * in urlString for onPostExecute.
	 */
	class UploadScanCodeAsyn extends AsyncTask<String, Void, Boolean>{
		private String urlString;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean bool = false;
			// Example: Constant.CIBN_IP + "login/scan?requestId=" + id.
			String url = Constant.CIBN_IP + "login/scan"+ "?requestId=" + params[1];
			try {
				Log.i(TAG, "URL  ==  " + url);
				Log.i(TAG, "params  ==  " + params[0]);
				// Only an IOException marks failure; any returned response sets the flag to true.
				urlString = HttpUtils.doPost(url, params[0]);
				Log.i(TAG, "RESULT  ==  " + urlString);
				bool = true;
			} catch (IOException e1) {
				e1.printStackTrace();
				bool = false;
			}
			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			super.onPostExecute(result);
			ResultBean resultBean = JsonUtil.getEntityFromJson(urlString, ResultBean.class);
			// Success needs the post to have returned, the reply to parse into a ResultBean, and
			// its code to equal "Success" exactly; anything else shows the network-failure toast.
			// Both paths finish this screen, so each launch handles one scan.
			if (result && resultBean != null && "Success".equals(resultBean.code)){
				Intent intent = new Intent(CaptureActivity.this, ScanLoginActivity.class);
				intent.putExtra("televisionCode", televisionCode);
				startActivity(intent);
				finish();
			}
			else{
				Toast.makeText(getApplicationContext(), "访问网络失败,请检查网络连接", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	
}

package com.valtetro.goodstudent.middle.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.VideoEntity;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.io.IOException;

/**
 * 视频播放：播放 KnowledgeVideoActivity 传来的 VideoEntity（key 为 "VIDEO_ENTIVY"）
 */
public class VideoPlayActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener {

	private VideoEntity videoEntity;
	private MediaPlayer mediaPlayer;
	/* 准备完成后才能播放、暂停和拖动 */
	private boolean prepared;
	private View pb;
	private ImageView play;
	private SeekBar seekbar;
	private Handler handler = new Handler();

	/* 每秒把播放进度同步到进度条 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (prepared) {
				seekbar.setProgress(mediaPlayer.getCurrentPosition());
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);

		videoEntity = (VideoEntity) getIntent().getSerializableExtra("VIDEO_ENTIVY");

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		surfaceView.getHolder().addCallback(this);
		pb = findViewById(R.id.pb);
		play = (ImageView) findViewById(R.id.play);
		play.setOnClickListener(this);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_videoName)).setText(videoEntity.getVideoDesc());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player is made once; a surface made again after a pause is only reattached.
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(videoEntity.getUrl());
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		pb.setVisibility(View.GONE);
		seekbar.setMax(mp.getDuration());
		mp.start();
		play.setImageResource(R.drawable.btn_video_pause);
		handler.post(updateProgress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		play.setImageResource(R.drawable.btn_video_play);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		pb.setVisibility(View.GONE);
		MyToast.showShort(this, "视频播放失败");
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.play:// 播放/暂停
			if (!prepared) {
				break;
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				play.setImageResource(R.drawable.btn_video_play);
			} else {
				mediaPlayer.start();
				play.setImageResource(R.drawable.btn_video_pause);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && prepared) {
			mediaPlayer.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			play.setImageResource(R.drawable.btn_video_play);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		super.onDestroy();
	}

}

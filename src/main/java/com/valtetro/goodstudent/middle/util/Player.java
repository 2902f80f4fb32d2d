/*
 * Streams audio from a URL with one MediaPlayer at a time, where playUrl prepares outside the lock
 * and pause and stop bump a generation counter so a preparation that finishes afterwards is thrown
 * away. All state changes happen under the object's monitor, and release leaves the object ready
 * for a fresh playUrl.
 */
package com.valtetro.goodstudent.middle.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 网络音频播放
 */
public class Player {

	/**
	 * Given to every player this object creates, so it fires whenever any track ends.
	 */
	private MediaPlayer.OnCompletionListener listener;
	private MediaPlayer mediaPlayer;
	private String url;
	/**
	 * pause/stop 时加一，作废正在准备中的播放
	 */
	private int generation;

	public Player(MediaPlayer.OnCompletionListener listener) {
		this.listener = listener;
	}

	/**
	 * 在工作线程调用：同步准备，准备完才返回。同一地址暂停后再调用则继续播放
	 */
	public void playUrl(String url) throws IOException {
		// Generation number taken when this call started preparing; compared again after prepare
		// to see whether pause, stop or another playUrl came in between.
		int mine;
		synchronized (this) {
			// Same URL with a live player resumes it in place, which is how playback continues
			// after pause without preparing again.
			if (mediaPlayer != null && url.equals(this.url)) {
				mediaPlayer.start();
				return;
			}
			release();
			mine = ++generation;
		}
		// Preparing happens outside the lock so pause, stop and isPlaying are not blocked while
		// the stream loads.
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(listener);
		boolean prepared = false;
		try {
			player.setDataSource(url);
			player.prepare();
			prepared = true;
		} finally {
			// If setDataSource or prepare throws, the half-built player is released here and the
			// IOException still reaches the caller.
			if (!prepared) {
				player.release();
			}
		}
		synchronized (this) {
			// A changed generation means the caller paused, stopped or started another URL during
			// preparation, so this player is released and never stored.
			if (mine != generation) {
				player.release();
				return;
			}
			mediaPlayer = player;
			this.url = url;
			player.start();
		}
	}

	public synchronized boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * 没有播放时什么也不做
	 */
	public synchronized void pause() {
		// Bumped even when nothing is playing, so a pause during preparation cancels the pending
		// start.
		generation++;
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 停止并释放，界面关闭时调用
	 */
	public synchronized void stop() {
		generation++;
		release();
	}

	/**
	 * Callers hold the monitor; clearing url as well makes the next playUrl always prepare anew.
	 */
	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			url = null;
		}
	}
}

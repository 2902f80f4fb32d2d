/*
 * Opens the device camera, shows its preview on a SurfaceHolder, and hands single preview frames
 * to a Handler on request. Calls go in the order openDriver, startPreview, then
 * requestPreviewFrame once per wanted frame, and finally stopPreview or closeDriver. The
 * previewing flag makes repeated start or stop calls harmless. Because the stored handler is
 * cleared after each frame and on stop, every request yields at most one message.
 */
package com.valtetro.goodstudent.middle.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理：打开相机、预览，把预览帧交给解码的 Handler
 */
public class CameraManager {
	private final Context context;
	private Camera camera;
	/**
	 * True between startPreview and stopPreview; requestPreviewFrame does nothing while it is
	 * false.
	 */
	private boolean previewing;
	/* 下一帧预览数据交给谁，用哪个 what */
	private Handler previewHandler;
	private int previewMessage;

	/**
	 * A frame goes once to the handler that asked for it, as msg.obj with the preview width and
	 * height in arg1 and arg2.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera unused) {
			// A frame arriving after stopPreview or closeDriver finds the handler or camera
			// cleared and is dropped.
			if (previewHandler != null && camera != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
				// Clearing it makes each request deliver a single frame; the receiver must call
				// requestPreviewFrame again for the next one.
				previewHandler = null;
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开相机并把预览显示到 holder 上
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() opens the first back-facing camera and returns null when the device
			// has none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		// The activity stays in portrait, while camera frames come in landscape.
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(holder);
	}

	/**
	 * 关闭相机，没有打开过也可以调用
	 */
	public void closeDriver() {
		if (camera != null) {
			// Stopping first also clears any pending frame request before the camera is released.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		// The flag keeps a second call from restarting a preview that is already running.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// Dropping the handler here keeps a late frame from reaching a decoder after the stop.
			previewHandler = null;
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览数据，到达后以 message 发给 handler
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			// The handler and what value are stored before the callback is set, so the callback
			// finds them when the frame comes.
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 屏幕中间的扫描框
	 */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A square of five eighths of the shorter side, centred; on a 1080x1920 screen the side is
		// 675, left is 202 and top is 622, giving Rect(202, 622, 877, 1297).
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
		int left = (metrics.widthPixels - side) / 2;
		int top = (metrics.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}
}

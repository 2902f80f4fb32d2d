/*
 * Runs a scan loop on the main thread while a background HandlerThread decodes frames.
 * restartPreviewAndDecode asks CameraManager for a frame addressed to decodeHandler, and decode
 * runs on the thread and posts DECODE_SUCCEEDED or DECODE_FAILED back to this handler. A failure
 * asks for the next frame straight away, while a success stops the loop and hands the Result to
 * the activity. The activity resumes the loop with RESTART_PREVIEW, and quitSynchronously ends it.
 * The decoding and quit flags are read and written only on the main thread.
 */
package com.valtetro.goodstudent.middle.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valtetro.goodstudent.middle.camera.CameraManager;
import com.valtetro.goodstudent.middle.ui.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫描界面的 Handler：在解码线程里解预览帧，结果交回 CaptureActivity
 */
public class CaptureActivityHandler extends Handler {
	/* what 值：CaptureActivity.restartPreviewAfterDelay 发的重新预览 */
	public static final int RESTART_PREVIEW = 8;
	/**
	 * DECODE is only handled by decodeHandler; the success and failure values only by this
	 * handler.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final CaptureActivity activity;
	private final MultiFormatReader multiFormatReader;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	/* 正在等一帧或正在解码 */
	private boolean decoding;
	/* quitSynchronously 之后不再解码 */
	private boolean quit;

	/**
	 * Null formats decode every format zxing knows; a null character set leaves zxing's guess.
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		// Binding to the main looper makes handleMessage run on the UI thread, whichever thread
		// builds this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// An empty or null format list adds no POSSIBLE_FORMATS hint, so every format is tried.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);

		// The decode thread keeps zxing work off the UI thread; it is ended by quitSynchronously.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};

		// The preview must be running first, since requestPreviewFrame ignores requests while it
		// is stopped.
		activity.getCameraManager().startPreview();
		// Starts the first cycle right away, so scanning begins as soon as the handler exists.
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			// Decoding stays stopped until the activity asks for a restart. The frame itself is
			// not shown, so no bitmap goes with the result.
			decoding = false;
			activity.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			// Asks for a new frame without touching decoding, which stays true, so a
			// RESTART_PREVIEW meanwhile does nothing.
			activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
			break;
		}
	}

	/**
	 * 停止解码线程和预览，等线程结束后返回
	 */
	public void quitSynchronously() {
		quit = true;
		activity.getCameraManager().stopPreview();
		// Once preview is stopped no new frame comes, so the thread can finish its current decode
		// and exit.
		decodeThread.quit();
		try {
			// Waits at most 500 ms, so a slow decode cannot block the caller for long.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops results the thread posted before it ended, so the activity gets no callback after
		// the quit.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(RESTART_PREVIEW);
	}

	private void restartPreviewAndDecode() {
		// Starts a cycle only when none is running and quitSynchronously has not been called.
		if (!decoding && !quit) {
			decoding = true;
			activity.getCameraManager().requestPreviewFrame(decodeHandler, DECODE);
			activity.drawViewfinder();
		}
	}

	/**
	 * 在解码线程中运行：整帧 NV21 数据的亮度部分按原样解码
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// The crop spans the whole frame, from (0, 0) to width by height, unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// Runs whether a code was found or not, so the reader starts clean for the next frame.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			// Message.obtain with this as target makes the result come back on the main thread.
			Message.obtain(this, DECODE_SUCCEEDED, rawResult).sendToTarget();
		} else {
			Message.obtain(this, DECODE_FAILED).sendToTarget();
		}
	}
}

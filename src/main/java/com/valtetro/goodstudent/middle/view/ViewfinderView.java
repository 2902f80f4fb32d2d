/*
 * Draws the scan overlay from CameraManager's framing rectangle, shading everything outside it and
 * outlining it; drawViewfinder only asks for a redraw, and nothing is drawn until setCameraManager
 * has been called.
 */
package com.valtetro.goodstudent.middle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valtetro.goodstudent.middle.camera.CameraManager;

/**
 * 扫描框：扫描框外是半透明遮罩，框上画边线
 */
public class ViewfinderView extends View {
	/**
	 * Alpha 0x60 over black dims the camera preview outside the frame.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF00FF00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	/**
	 * 重画扫描框
	 */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no camera manager there is no frame to draw, so the view stays transparent.
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The four rectangles tile the area outside the frame without overlapping: full-width
		// bands above and below, and side strips limited to the frame's height.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// The paint is shared across draws, so the style is set afresh on every pass; the 4 px
		// stroke is centred on the frame edge, with half of it over the mask.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}
}

package com.valtetro.goodstudent.middle.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valtetro.goodstudent.middle.R;

/**
 * An ImageView drawn with rounded corners, or as an oval, with an optional border. The attrs are
 * those of R.styleable.RoundedView: corner_radius, border_width, border_color, mutate_background
 * (round the background too) and oval; android:scaleType is read by ImageView itself.
 */
public class RoundedView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private boolean mutateBackground;
	private boolean oval;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The shape of the whole view, and the same shape inset by half the border for its stroke. */
	private final Path shape = new Path();
	private final Path border = new Path();

	public RoundedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedView);
		cornerRadius = a.getDimension(R.styleable.RoundedView_corner_radius, 0);
		borderWidth = a.getDimension(R.styleable.RoundedView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.RoundedView_border_color, Color.BLACK));
		mutateBackground = a.getBoolean(R.styleable.RoundedView_mutate_background, false);
		oval = a.getBoolean(R.styleable.RoundedView_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setShape(shape, new RectF(0, 0, w, h));
		float inset = borderWidth / 2;
		setShape(border, new RectF(inset, inset, w - inset, h - inset));
	}

	private void setShape(Path path, RectF rect) {
		path.reset();
		if (oval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mutateBackground) {
			super.draw(canvas);
			return;
		}
		// The background is drawn by draw, so it is cut to the shape only here.
		canvas.save();
		canvas.clipPath(shape);
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(shape);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			canvas.drawPath(border, borderPaint);
		}
	}
}

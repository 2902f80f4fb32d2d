/*
 * Draws a study-plan grid: one row per XBaBean with its knowledge label on the left, seven day
 * columns, and a coloured result icon in the cell where an item's date falls within the days list.
 * The constructor loads bitmaps and places the labels; icon positions depend on the days list,
 * which is empty until setDays fills it and rebuilds them. pointMap links each label and icon
 * position back to its bean, so onTouchEvent can find which one was tapped and open
 * ExerciseActivity for that knowledge point. All positions are fixed pixel offsets from
 * marginLeft, offset_Y and unitWith.
 */
package com.valtetro.goodstudent.middle.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;
import com.valtetro.goodstudent.middle.bean.XBaBean;
import com.valtetro.goodstudent.middle.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课程计划图
 */
public class ChartView extends View {
	/**
	 * X of the grid's left edge; labels are right-aligned 10 px to its left.
	 */
	private final int marginLeft = 150;
	/**
	 * Y of the first row line.
	 */
	private final int offset_Y = 46;
	private Context mContext;
	private List<XBaBean> xbPlans = new ArrayList<XBaBean>();
	/**
	 * Pixel spacing of both rows and columns, also used as the size of the tap areas. Row i's line
	 * is at y = 46 + 73*i, and column k (0 to 6) is at x = 150 + 73*(k+1).
	 */
	public float unitWith = 73;
	/* 判断是否正确颜色的位图 */
	Bitmap rightBitmap;
	private Paint p;
	private Paint lineP;
	private Paint textP;
	/* 原点的位图 */
	private Bitmap circleBitmap;
	
	private List<Point> mPoints = new ArrayList<Point>();
	private List<Point> mTexts = new ArrayList<Point>();
	/**
	 * Icon to draw at each result point; Point keys compare by x and y, so two items mapped to the
	 * same point keep only the last icon.
	 */
	private HashMap<Point, Bitmap> colorMap;
	/**
	 * Bean behind each label point and each icon point, looked up on touch.
	 */
	private HashMap<Point, XBaBean> pointMap;
	/**
	 * Half the check icon's height, used to centre every icon on its point.
	 */
	private float radius;
	/**
	 * Date strings, one per column; an item's column is the index of its formatted date here.
	 */
	private List<String> days = new ArrayList<String>();

	public ChartView(Context context, List<XBaBean> plans) {
		super(context);
		mPoints = new ArrayList<Point>();
		mTexts = new ArrayList<Point>();
		pointMap = new HashMap<Point, XBaBean>();
		colorMap = new HashMap<Point, Bitmap>();
		this.mContext = context;
		this.xbPlans = plans;
		p = new Paint();
		lineP = new Paint();
		lineP.setColor(getResources().getColor(R.color.tab_serise));
		textP = new Paint();
		textP.setTextSize(24);
		textP.setColor(getResources().getColor(R.color.tv_hasAccount));

		InputStream is = getResources().openRawResource(R.drawable.ic_canvas_right);
		rightBitmap = BitmapFactory.decodeStream(is);

		InputStream is_circle = getResources().openRawResource(R.drawable.ic_circle);
		circleBitmap = BitmapFactory.decodeStream(is_circle);
		// Both streams are closed once their bitmaps are decoded.
		close(is);
		close(is_circle);

		radius = rightBitmap.getHeight() / 2.0f;
		// The days list is still empty here, so makePointsDate adds no points until setDays runs.
		makeTextDate();
		makePointsDate();
	}

	/**
	 * 生成各知识点文字的位置
	 */
	private void makeTextDate() {
		// Only items with non-empty knowledge get a tappable label point: x = 150 - label width -
		// 10, y = 46 + 73*j + 5.
		for (int j = 0; j < xbPlans.size(); j++) {
			if (!"".equals(xbPlans.get(j).getKnowledge())) {
				Point mPoint = new Point((int) (marginLeft - getTextWidth(p, xbPlans.get(j).getKnowledge_Y()) - 10), (int) (offset_Y + unitWith * j + 5));
				mTexts.add(mPoint);
				pointMap.put(mPoint, xbPlans.get(j));
			}

		}
	}

	/**
	 * 生成各日期上的结果点
	 */
	private void makePointsDate() {
		// Cleared so that repeated setDays calls do not stack points.
		if (!mPoints.isEmpty()) {
			mPoints.clear();
		}
		for (int i = 0; i < xbPlans.size(); i++) {
			if (!"".equals(xbPlans.get(i).getKnowledge())) {
				if (!"".equals(xbPlans.get(i).getGetcolor())) {

					// getTime must hold a numeric string, or Long.valueOf throws; the millisecond
					// value is formatted to match the entries in days.
					String temp_time = TimeUtil.getDate_MM_DD(Long.valueOf(xbPlans.get(i).getTime()));
					int index = days.indexOf(temp_time);
					// Dates not present in days get no icon.
					if (index != -1) {
						// Example: item 2 dated on the third day (index 2) gives x = 150 + 3*73 =
						// 369 and y = radius + 23 + 146, since offset_Y / 2 is integer division.
						Point mPoint = new Point((int) (marginLeft + (index + 1) * unitWith), (int) (radius + offset_Y / 2 + unitWith * i));
						mPoints.add(mPoint);
						// "green" uses the check bitmap, "yellow" the warning bitmap, and any
						// other non-empty colour the error bitmap; warning and error bitmaps are
						// decoded anew for each point.
						if (xbPlans.get(i).getGetcolor().equals("green")) {
							colorMap.put(mPoint, rightBitmap);
						} else if (xbPlans.get(i).getGetcolor().equals("yellow")) {
							InputStream is2 = getResources().openRawResource(R.drawable.ic_canvas_warning);
							Bitmap b2 = BitmapFactory.decodeStream(is2);
							close(is2);
							colorMap.put(mPoint, b2);
						} else {
							InputStream is3 = getResources().openRawResource(R.drawable.ic_canvas_error);
							Bitmap b3 = BitmapFactory.decodeStream(is3);
							close(is3);
							colorMap.put(mPoint, b3);
						}
						pointMap.put(mPoint, xbPlans.get(i));
					}

				}
			}
		}
	}

	private static void close(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the column dates and recomputes the icon points against them.
	 */
	void setDays(List<String> ds) {
		if (!days.isEmpty()) {
			days.clear();
		}
		days.addAll(ds);
		makePointsDate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		p.setTextSize(24);
		// 竖线
		for (int i = 0; i < 7; i++) {
			canvas.drawLine(marginLeft + (i + 1) * unitWith, offset_Y, marginLeft + (i + 1) * unitWith, xbPlans.size() * unitWith - offset_Y - 10, lineP);
		}
		// 横线
		for (int i = 0; i < xbPlans.size(); i++) {
			// Labels wider than 60 px at size 24 are drawn with getKnowledge_Y, others with
			// getKnowledge; every row gets a label, including rows that have no tap point.
			if (getTextWidth(p, xbPlans.get(i).getKnowledge()) > 60) {
				canvas.drawText(xbPlans.get(i).getKnowledge_Y(), marginLeft - getTextWidth(p, xbPlans.get(i).getKnowledge_Y()) - 10, offset_Y + unitWith * i + 5, textP);
			} else {
				canvas.drawText(xbPlans.get(i).getKnowledge(), marginLeft - getTextWidth(p, xbPlans.get(i).getKnowledge()) - 10, offset_Y + unitWith * i + 5, textP);
			}
			// Marker centred on the left end of each row line, shifted 2 px right.
			canvas.drawBitmap(circleBitmap, marginLeft - circleBitmap.getHeight() / 2.0f + 2, offset_Y + unitWith * i - circleBitmap.getHeight() / 2.0f, p);
			canvas.drawLine(marginLeft, offset_Y + unitWith * i, marginLeft + 7 * unitWith, offset_Y + unitWith * i, lineP);
		}
		// 画点
		for (int j = 0; j < mPoints.size(); j++) {
			// Offset by radius so each icon is centred on its point.
			canvas.drawBitmap(colorMap.get(mPoints.get(j)), mPoints.get(j).x - radius, mPoints.get(j).y - radius, p);
		}

		super.onDraw(canvas);
	}

	// 计算文字宽度
	private float getTextWidth(Paint pFont, String pString) {
		// Returns -1 for a null string, otherwise the text's bounding width in pixels.
		float iRet = -1;
		if (pString != null) {
			int len = pString.length();
			Rect rect = new Rect();
			pFont.getTextBounds(pString, 0, len, rect);
			iRet = rect.width();
		}
		return iRet;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled; every icon or label area that contains the touch starts
		// ExerciseActivity, and the event is still passed to super.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < mPoints.size(); i++) {
				RectF r = pointToRect(mPoints.get(i));
				if (r.contains(event.getX(), event.getY())) {
					Intent intent = new Intent(mContext, ExerciseActivity.class);
					KnowledgeEntity knowledge = new KnowledgeEntity();
					knowledge.setCode(pointMap.get(mPoints.get(i)).getKnowledgeCode());
					knowledge.setName(pointMap.get(mPoints.get(i)).getKnowledge());
					intent.putExtra("Knowledge", knowledge);
					// The exercise is always opened at difficulty level 1.
					intent.putExtra("difficultyLevel", 1);
					mContext.startActivity(intent);
				}
			}
			for (int j = 0; j < mTexts.size(); j++) {
				RectF r = textToRect(mTexts.get(j));
				if (r.contains(event.getX(), event.getY())) {
					Intent intent = new Intent(mContext, ExerciseActivity.class);
					KnowledgeEntity knowledge = new KnowledgeEntity();
					knowledge.setCode(pointMap.get(mTexts.get(j)).getKnowledgeCode());
					knowledge.setName(pointMap.get(mTexts.get(j)).getKnowledge());
					intent.putExtra("Knowledge", knowledge);
					intent.putExtra("difficultyLevel", 1);
					mContext.startActivity(intent);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private RectF pointToRect(Point p) {
		// Square of side unitWith centred on the icon; for x = 369 it spans 332.5 to 405.5.
		return new RectF(p.x - unitWith / 2, p.y - unitWith / 2, p.x + unitWith / 2, p.y + unitWith / 2);
	}

	private RectF textToRect(Point p) {
		// Tap area centred on the label's start point, 146 px wide and 73 px tall.
		return new RectF(p.x - unitWith, p.y - unitWith / 2, p.x + unitWith, p.y + unitWith / 2);
	}

}

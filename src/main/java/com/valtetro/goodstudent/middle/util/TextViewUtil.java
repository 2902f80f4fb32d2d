/*
 * Renders an HTML-formatted string into a TextView, first with a placeholder icon for every image
 * and then again once images are downloaded. Each image source seen during the first render starts
 * a download. Each finished download re-renders the whole text, loading images from their local
 * files and scaling them to fit the screen.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;

import java.io.IOException;

public class TextViewUtil {
	
	private static final String TAG = "TextViewUtil";
	private Context mContext;
	private TextView mTextView;
	private String mstr;
	public TextViewUtil(Context ctx, TextView mtestView, String str){
		super();
		this.mContext = ctx;
		this.mTextView = mtestView;
		this.mstr = str;
	}

	public void initData() {		
		if(mTextView != null){
			mTextView.setText(Html.fromHtml(StringUtil.parseStringToHtml(mstr), new Html.ImageGetter(){
				@Override
				public Drawable getDrawable(String source) {
					// The download runs asynchronously, so the placeholder is returned at once and
					// replaced only by the later re-render.
					new DownloadImageTask().execute(mstr ,source);
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_default);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					return drawable;
				}
			}, null));
		}
	}
	private void setTextDrable() {
		mTextView.setText(Html.fromHtml(StringUtil.parseStringToHtml(mstr), new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Log.i(TAG, "source   = " + source);
				Drawable drawable = null;
				try {
					// Images are enlarged by the pic_multiple dimension and then capped. For
					// example, on a 1080-pixel screen the limit is 810, and a 400 by 200 image
					// with multiple 3 becomes 1200 by 600, then 790 by 395, keeping its aspect
					// ratio.
					int multiple = (int) mContext.getResources().getDimension(R.dimen.pic_multiple);	
					drawable = Drawable.createFromPath(DownImageUtil.getFileNameFromUrl(source));
					int with = drawable.getIntrinsicWidth() * multiple;
					int height = drawable.getIntrinsicHeight() * multiple;
					if(with>(ScreenUtils.getScreenWidth(mContext)*3/4)){
						height = height * (ScreenUtils.getScreenWidth(mContext)*3/4 - 20) / with;
						with = ScreenUtils.getScreenWidth(mContext)*3/4 - 20;
					}
					drawable.setBounds(0, 0, with, height);
				} catch (Exception e) {
					e.printStackTrace();
					drawable = mContext.getResources().getDrawable(
							R.drawable.icon_default);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				}

				return drawable;
			}
		}, null));
	}
	private class DownloadImageTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String urls = params[1];
			try {
				DownImageUtil.getHttpImgPath(urls);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				setTextDrable();
			}
		}
	}
}

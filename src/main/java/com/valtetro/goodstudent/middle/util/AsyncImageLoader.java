package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表头像的异步加载
 */
public class AsyncImageLoader {

	private Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public AsyncImageLoader(Context context) {
	}

	/**
	 * 已缓存时直接返回图片；否则返回 null，后台下载后设置到 imageView（其 tag 仍是该地址时）
	 */
	public Bitmap loadImage(final ImageView imageView, final String url) {
		Bitmap bitmap = imageCache.get(url);
		if (bitmap == null) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					return HttpUtils.getHttpBitmap(url);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (result != null) {
						imageCache.put(url, result);
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				}
			}.execute();
		}
		return bitmap;
	}
}

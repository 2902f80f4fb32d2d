/*
 * Builds the phone's album list from MediaStore and caches it in a process-wide singleton. init
 * must be called with a Context before the first getImagesBucketList, since the queries use the
 * ContentResolver it stores. A first query maps image ids to thumbnail paths, and a second walks
 * all images newest first and groups them by bucket id. Later calls return the cached list unless
 * refresh is true.
 */
package com.valtetro.goodstudent.middle.main;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valtetro.goodstudent.middle.bean.ImageBucket;
import com.valtetro.goodstudent.middle.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机相册：按相册分组的图片列表
 */
public class AlbumHelper {

	/**
	 * Created lazily by getHelper; the synchronized getter keeps two threads from making two
	 * instances.
	 */
	private static AlbumHelper instance;
	private ContentResolver contentResolver;
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Overwrites the stored resolver on every call; passing the application context keeps the
	 * singleton from holding an activity.
	 */
	public void init(Context context) {
		contentResolver = context.getContentResolver();
	}

	/**
	 * 相册列表；refresh 为 true 或尚未读取时重新查询 MediaStore
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Returns the same list object each time until a refresh replaces it.
		if (bucketList != null && !refresh) {
			return bucketList;
		}
		// Image id to thumbnail path; if an image has several thumbnail rows, the last one read
		// wins.
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		// A LinkedHashMap keeps buckets in the order their first image appears, so with
		// newest-first rows the album of the newest photo comes first.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Groups by bucket id, not name. For rows A in bucket 1, B in bucket 2 and C in
				// bucket 1, the result is bucket 1 holding A and C, then bucket 2 holding B.
				ImageBucket bucket = buckets.get(cursor.getString(1));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(cursor.getString(1), bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(3);
				// Falls back to the full image path when MediaStore has no thumbnail for this
				// image.
				item.thumbnailPath = thumbnails.containsKey(item.imageId) ? thumbnails.get(item.imageId) : item.imagePath;
				bucket.imageList.add(item);
				// Kept equal to the list size after each add, so it is right however many images
				// the bucket gets.
				bucket.count = bucket.imageList.size();
			}
			cursor.close();
		}
		// A new list replaces the cache; callers holding the old list keep the old data.
		bucketList = new ArrayList<ImageBucket>(buckets.values());
		return bucketList;
	}
}

/*
 * Lists the phone's albums in a grid, each with a cover image, name and image count, and opens
 * SelectHeadActivity with the images of the tapped album. The album list comes from the shared
 * AlbumHelper, read once or taken from its cache. BucketAdapter shows that list and reuses item
 * views through a Holder kept in each view's tag.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ImageBucket;
import com.valtetro.goodstudent.middle.bean.ImageItem;
import com.valtetro.goodstudent.middle.main.AlbumHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 相册列表：显示手机里的图片分类，点击一个分类进入 SelectHeadActivity 选择头像
 */
public class PictureActivity extends BaseActivity implements View.OnClickListener {
	List<ImageBucket> dataList;
	GridView gridView;
	BucketAdapter adapter;
	AlbumHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_image_bucket);
		hideBtnRight();
		setTitle("选择相册");
		getBtn_Left().setOnClickListener(this);

		helper = AlbumHelper.getHelper();
		// Passing the application context keeps the process-wide helper from holding this
		// activity.
		helper.init(getApplicationContext());
		// false reuses a list read earlier in the process, so albums changed since then are not
		// shown.
		dataList = helper.getImagesBucketList(false);
		initView();
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new BucketAdapter(this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 把该分类的图片交给选择头像页面
				Intent intent = new Intent(PictureActivity.this, SelectHeadActivity.class);
				// The cast holds because AlbumHelper builds each imageList as an ArrayList, which
				// is Serializable.
				intent.putExtra(SelectHeadActivity.EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 相册分类的适配器：封面、名称和图片数
	 */
	class BucketAdapter extends BaseAdapter {
		private Context context;
		private List<ImageBucket> list;

		public BucketAdapter(Context context, List<ImageBucket> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid instead of failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are inflated only when none can be reused; a reused view brings its Holder in
			// its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_bucket, null);
				holder = new Holder();
				holder.iv = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ImageBucket bucket = list.get(position);
			holder.name.setText(bucket.bucketName);
			// Concatenating with an empty string turns the count into text; setText with a bare
			// int would be looked up as a resource id.
			holder.count.setText("" + bucket.count);
			// 第一张图片作封面，有缩略图时用缩略图
			if (bucket.imageList != null && bucket.imageList.size() > 0) {
				ImageItem item = bucket.imageList.get(0);
				String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
				// AlbumHelper sorts images newest first, so the cover is the album's newest image,
				// loaded from its file path.
				ImageLoader.getInstance().displayImage("file://" + path, holder.iv);
			} else {
				holder.iv.setImageResource(R.drawable.default_image);
			}
			return convertView;
		}

		class Holder {
			private ImageView iv;
			private TextView name;
			private TextView count;
		}
	}
}

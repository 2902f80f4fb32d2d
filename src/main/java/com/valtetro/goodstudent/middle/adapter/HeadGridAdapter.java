/*
 * Binds a grid of album images in which a tap toggles a single selection. changeState is the one
 * path that updates both the isSelected flags on the shared ImageItem objects and selPath, and
 * then refreshes the grid. getView only reads each item's flag to show or hide the tick and the
 * text background.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of album images to pick a head portrait from. At most one is selected; selPath is its image
 * path, "" while none is.
 */
public class HeadGridAdapter extends BaseAdapter {

	private Context context;
	private List<ImageItem> dataList;
	public String selPath = "";

	public HeadGridAdapter(Context context, List<ImageItem> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * Selects the image at position in place of any other, or unselects it if it was selected.
	 */
	public void changeState(int position) {
		ImageItem item = dataList.get(position);
		if (item.isSelected) {
			item.isSelected = false;
			selPath = "";
		} else {
			// Clearing every flag first keeps at most one item selected. For example, with item 2
			// selected, tapping item 5 clears 2 and sets 5, and selPath becomes item 5's
			// imagePath.
			for (ImageItem other : dataList) {
				other.isSelected = false;
			}
			item.isSelected = true;
			selPath = item.imagePath;
		}
		// Redraws the visible cells so the old tick disappears and the new one shows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		// The thumbnail is shown when the album has one, else the image itself.
		String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
		ImageLoader.getInstance().displayImage("file://" + path, holder.image);
		if (item.isSelected) {
			holder.isselected.setImageResource(R.drawable.icon_data_select);
			holder.isselected.setVisibility(View.VISIBLE);
			holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			// Both branches set the tick and the background, so a recycled cell never keeps the
			// previous item's state.
			holder.isselected.setVisibility(View.GONE);
			holder.text.setBackgroundResource(0);
		}
		return convertView;
	}

	static class ViewHolder {
		private ImageView image, isselected;
		private TextView text;
	}
}

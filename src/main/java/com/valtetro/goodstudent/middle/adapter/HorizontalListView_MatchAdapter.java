/*
 * Rows are built per position from the shared UserBean list. Each row shows an image, loaded from
 * the user's imagePath or taken from a default drawable, and the nickname or user name.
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
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 匹配到的随手: head portrait and name of each matched user. The list is read on every call, as
 * MatchingRecentlyActivity fills it after handing it over.
 */
public class HorizontalListView_MatchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and never changed by this adapter.
	 */
	private List<UserBean> list;

	public HorizontalListView_MatchAdapter(Context context, List<UserBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_matches, parent, false);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_headPortrait);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBean user = list.get(position);
		// A user without a picture gets the default head of the other side.
		if (TextUtils.isEmpty(user.imagePath)) {
			// Setting a drawable on the empty-path branch also replaces any picture a recycled row
			// was still showing.
			holder.ivHead.setImageResource(R.drawable.default_other_head);
		} else {
			// imagePath is passed without a scheme prefix, unlike in HeadGridAdapter, so it is
			// taken as a complete URI.
			ImageLoader.getInstance().displayImage(user.imagePath, holder.ivHead);
		}
		// As on the waiting screen, only a null nickname falls back to the user name.
		holder.tvName.setText(user.nickName == null ? user.userName : user.nickName);
		return convertView;
	}

	static class ViewHolder {
		private ImageView ivHead;
		private TextView tvName;
	}
}

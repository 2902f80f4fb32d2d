/*
 * Binds each friend's display name and head image into a list row. The name falls back from
 * nickname to mobile number. The image starts as the default drawable before any loading, so every
 * bind fully overwrites both views of a recycled row.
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
import com.valtetro.goodstudent.middle.bean.WarCasperFriends;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 学霸好友列表: each friend's head portrait and name.
 */
public class WarCasperAdapter extends BaseAdapter {

	private Context context;
	private List<WarCasperFriends> list;

	public WarCasperAdapter(Context context, List<WarCasperFriends> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_warcasper_listview, parent, false);
			holder = new ViewHolder();
			holder.iv_item_warcasper = (ImageView) convertView.findViewById(R.id.iv_item_warcasper);
			holder.textView_item_warcasper = (TextView) convertView.findViewById(R.id.textView_item_warcasper);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WarCasperFriends friend = list.get(position);
		// A friend with no nickname is shown by mobile number, as on the leaderboard.
		if (TextUtils.isEmpty(friend.getFriendnickname())) {
			// isEmpty treats a null and an empty nickname alike, so both fall through to the
			// mobile number.
			holder.textView_item_warcasper.setText(friend.getFriendmobile());
		} else {
			holder.textView_item_warcasper.setText(friend.getFriendnickname());
		}
		// The default head is set first, so a recycled row does not keep another friend's picture.
		holder.iv_item_warcasper.setImageResource(R.drawable.ic_head_default);
		// Loading starts only for a non-empty image URL; otherwise the default set above stays.
		// When loading runs, the loader replaces the default once the image arrives.
		if (!TextUtils.isEmpty(friend.getFriendimg())) {
			ImageLoader.getInstance().displayImage(friend.getFriendimg(), holder.iv_item_warcasper);
		}
		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_item_warcasper;
		private TextView textView_item_warcasper;
	}
}

/*
 * Lists contacts, each row showing a name, a phone number and a radio icon that reflects a
 * per-position selection flag. The flags live in a static map that each new adapter replaces and
 * fills with false for every row. Outside code can read or toggle selections through
 * getSelectedMap and then refresh the list. Rows are recycled through ViewHolder.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ContactsBean;

import java.util.HashMap;
import java.util.List;

/**
 * 描述: 邀请界面 listView适配器
 */
public class InviteFriendAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call, so it only ever refers to the row currently being bound.
	 */
	ViewHolder holder = null;
	private Context context;;
	private List<ContactsBean> list;

	/**
	 * Static, so there is one map for the whole class and the newest adapter's map is the one
	 * getSelectedMap returns. Keys are row positions, not contacts, so a flag belongs to whatever
	 * contact sits at that index.
	 */
	private static HashMap<Integer, Boolean> selectedMap;

	public InviteFriendAdapter(Context context, List<ContactsBean> list) {
		this.context = context;
		this.list = list;
		selectedMap = new HashMap<Integer, Boolean>();
		initData();
	}

	/**
	 * Flags are sized to the list as it is at construction; indexes added to the list later get no
	 * entry.
	 */
	private void initData() {
		for (int i = 0; i < list.size(); i++) {
			getSelectedMap().put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getSelectedMap() {
		return selectedMap;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_listview, parent, false);
			holder = new ViewHolder();
			holder.textView_item_contacts = (TextView) convertView.findViewById(R.id.textView_item_contacts);
			holder.textView_item_phoneNum = (TextView) convertView.findViewById(R.id.textView_item_phoneNum);
			holder.imageView_item_invite = (ImageView) convertView.findViewById(R.id.imageView_item_invite);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView_item_contacts.setText(list.get(position).getUserName());
		holder.textView_item_phoneNum.setText(list.get(position).getPhoneNum());
		// Unboxing the Boolean needs an entry for this position, which initData supplies for every
		// index present at construction. Both branches set the icon, so a recycled row never shows
		// the previous row's state.
		if (getSelectedMap().get(position)) {
			holder.imageView_item_invite.setImageResource(R.drawable.radio_p);
		} else {
			holder.imageView_item_invite.setImageResource(R.drawable.radio_n);
		}

		return convertView;
	}

	public static class ViewHolder {
		private TextView textView_item_contacts, textView_item_phoneNum;
		public ImageView imageView_item_invite;
	}

}

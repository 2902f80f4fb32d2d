/*
 * Adapter for one-line rows whose text is the bean's toString, so each row shows whatever that
 * bean's toString returns.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.WeakItemBean;

import java.util.List;

/**
 * 薄弱考点列表. A row shows the bean's toString(), as the weak knowledge list does.
 */
public class WeakItemListViewAdapter extends BaseAdapter {

	private Context context;
	private List<WeakItemBean> list;

	public WeakItemListViewAdapter(Context context, List<WeakItemBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against parent without attaching, so the list view adds the row itself and
			// the row's layout params come from parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_weakitem_listview, parent, false);
			holder = new ViewHolder();
			holder.textView_weak_content = (TextView) convertView.findViewById(R.id.textView_weak_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toString is the only source of the row text, so changing how the bean prints changes
		// this list.
		holder.textView_weak_content.setText(list.get(position).toString());
		return convertView;
	}

	static class ViewHolder {
		private TextView textView_weak_content;
	}
}

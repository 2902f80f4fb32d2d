/*
 * Adapter for single-text rows showing each WeakKnowBean's toString. The list is used by reference
 * and is read again on each call.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.WeakKnowBean;

import java.util.List;

/**
 * 薄弱知识点列表. A row shows the bean's toString(), the same text WeakKnowledgeActivity passes on
 * as the title of the knowledge point.
 */
public class WeakKnowAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must not be null, because getCount reads its size directly.
	 */
	private List<WeakKnowBean> list;

	public WeakKnowAdapter(Context context, List<WeakKnowBean> list) {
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
			// Inflated against parent without attaching, so the list view adds the row and its
			// layout params come from parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_weakknow_listview, parent, false);
			holder = new ViewHolder();
			holder.textView_weak_know = (TextView) convertView.findViewById(R.id.textView_weak_know);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so a recycled row always shows its new position's text.
		holder.textView_weak_know.setText(list.get(position).toString());
		return convertView;
	}

	static class ViewHolder {
		private TextView textView_weak_know;
	}
}

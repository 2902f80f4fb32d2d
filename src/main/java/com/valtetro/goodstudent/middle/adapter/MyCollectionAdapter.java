package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.CollectionBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏列表: the stem (HTML) and time of each collected question, with a check box for delete
 * mode. The check states are kept by position in getIsSelected(); MyCollectActivity shows or hides
 * the boxes of the rows on screen, and a recycled row keeps what it had.
 */
public class MyCollectionAdapter extends BaseAdapter {

	private Context context;
	private List<CollectionBean> list;
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public MyCollectionAdapter(Context context, List<CollectionBean> list) {
		this.context = context;
		this.list = list;
		initDate();
	}

	/**
	 * Unchecks every position.
	 */
	public void initDate() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Checks every position.
	 */
	public void initDate_selectAll() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, true);
		}
	}

	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_exercise, parent, false);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item);
			holder.tvStem = (TextView) convertView.findViewById(R.id.textView_item_stem);
			holder.tvTime = (TextView) convertView.findViewById(R.id.textView_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionBean bean = list.get(position);
		holder.tvStem.setText(Html.fromHtml(bean.getStem()));
		holder.tvTime.setText(bean.getCreateAt());
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb;
		private TextView tvStem, tvTime;
	}
}

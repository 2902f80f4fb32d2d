/*
 * Shows a JSON array of records, one row per element. Title and time are read straight from each
 * object on every bind. The array is held by reference, so changes made to it appear after the
 * next refresh.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 做题历史列表 over the "content" array of a history page: the question title (HTML) and time of
 * each practice record. Its row is the one of MyCollectionAdapter, whose check box stays hidden
 * here.
 */
public class HistoryExerciseAdapter extends BaseAdapter {

	private Context context;
	private JSONArray records;

	public HistoryExerciseAdapter(Context context, JSONArray records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null instead of throwing when the position is out of range.
		return records.opt(position);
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
			holder.tvStem = (TextView) convertView.findViewById(R.id.textView_item_stem);
			holder.tvTime = (TextView) convertView.findViewById(R.id.textView_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject record = records.optJSONObject(position);
		// optString gives a blank value for a missing key, so a record without a title shows an
		// empty stem. The title is parsed as HTML so that its markup renders.
		holder.tvStem.setText(Html.fromHtml(record.optString("questionTitle")));
		holder.tvTime.setText(record.optString("createAt"));
		return convertView;
	}

	static class ViewHolder {
		private TextView tvStem, tvTime;
	}
}

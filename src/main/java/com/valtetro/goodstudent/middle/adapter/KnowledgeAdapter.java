/*
 * Shows a list of KnowledgeEntity names, one text row per entry. It inflates item_knowledge only
 * when no recycled row is offered and otherwise reuses the ViewHolder stored in the row's tag.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;

import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {
	
	private Context ctx;
	private LayoutInflater mInflater;
	private List<KnowledgeEntity> coll;
	/**
	 * Reassigned on every getView call; it only holds the holder of the row being bound.
	 */
	ViewHolder viewHolder = null;
	
	public KnowledgeAdapter(Context context, List<KnowledgeEntity> subjectEntities) {
		ctx = context;
		coll = subjectEntities;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KnowledgeEntity entity = coll.get(position);
		if (convertView == null) {
			// Inflated without a parent, so the list supplies the row's layout params instead of
			// the layout's root.
			convertView = mInflater.inflate(R.layout.item_knowledge, null);
			viewHolder = new ViewHolder();
			viewHolder.tvKnowledge = (TextView) convertView.findViewById(R.id.tv_knowledge);
			// Cached with the row, though getView only writes the text view.
			viewHolder.rlKnowledge = convertView.findViewById(R.id.rl_knowledge);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvKnowledge.setText(entity.getName());
		return convertView;
	}

	 static class ViewHolder {
		public TextView tvKnowledge;
		public View rlKnowledge;
	}
}

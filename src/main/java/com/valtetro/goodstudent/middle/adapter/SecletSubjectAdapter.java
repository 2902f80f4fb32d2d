/*
 * Lists the subjects for one grade and marks those that already have a textbook edition
 * configured. For each row it asks Stage_Grade_Service for the grade's configured subject codes.
 * Configured subjects show "name - edition" in the tv_hasAccount color, and the rest show the
 * plain name in tv_black. userGrade is fixed at construction and keys every lookup.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.SubjeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;

import java.util.List;

public class SecletSubjectAdapter extends BaseAdapter {
	
	private Context ctx;
	private LayoutInflater mInflater;
	private List<SubjeEntity> coll;
	/**
	 * The grade code passed to every service lookup for this list.
	 */
	private String userGrade;
	ViewHolder viewHolder = null;
	
	public SecletSubjectAdapter(Context context, List<SubjeEntity> coll, String user_grade) {
		ctx = context;
		this.coll = coll;
		userGrade = user_grade;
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
		SubjeEntity entity = coll.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_subject, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
			viewHolder.rlSubject = convertView.findViewById(R.id.rl_subject);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Fetched on each getView call, so configuration changes made elsewhere show on the next
		// redraw without rebuilding the adapter.
		List<String> subjects = Stage_Grade_Service.getInstance().getSubjectWithConfig(userGrade);
		if (subjects.contains(entity.getCode())) {
			// Looks up the edition code chosen for this grade and subject, then its display name.
			// When getBookTypeNameByCode returns null, getBookTypeByCode supplies the text
			// instead.
			String booktype = Stage_Grade_Service.getInstance().getBookTypeHasSelected(userGrade, entity.getCode());
			String booktypeName = Stage_Grade_Service.getInstance().getBookTypeNameByCode(booktype);
			if (booktypeName == null) {
				booktypeName = Stage_Grade_Service.getInstance().getBookTypeByCode(booktype);
			}
			// Both branches set the text color, so a recycled row never keeps the other state's
			// color.
			viewHolder.tvSubject.setTextColor(ctx.getResources().getColor(R.color.tv_hasAccount));
			viewHolder.tvSubject.setText(entity.getSubjectName() + " - " + booktypeName);
		}else {
			viewHolder.tvSubject.setText(entity.getSubjectName());
			viewHolder.tvSubject.setTextColor(ctx.getResources().getColor(R.color.tv_black));
		}
		return convertView;
	}

	 /**
	  * Cached per inflated row; getView only writes tvSubject.
	  */
	 static class ViewHolder {
		public TextView tvSubject;
		public View rlSubject;
	}
}

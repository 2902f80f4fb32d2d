/*
 * Lists GradeEntity items in a grid, reusing the subject grid's cell layout. Each cell shows a
 * grade name, and the grade whose code equals the "default_grade_code" preference is highlighted.
 * Cells are recycled through Holder, and the preference is read again on every bind.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.GradeEntity;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.util.List;

public class GridView_GradeAdapter extends BaseAdapter {
	private List<GradeEntity> dataList;
	private Context mContext;

	public GridView_GradeAdapter(Context context, List<GradeEntity> mlist) {

		this.mContext = context;
		this.dataList = mlist;
	}



	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the GradeEntity itself, not its display name.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int possition, View contentView, ViewGroup parent) {
		Holder holder;
		if (contentView == null) {
			holder = new Holder();
			contentView = View.inflate(mContext, R.layout.item_gv_subject, null);
			holder.subjectName = (TextView) contentView.findViewById(R.id.tv_option);
			contentView.setTag(holder);
		}else {
			holder = (Holder) contentView.getTag();
		}
		holder.subjectName.setText(dataList.get(possition).getGradeName());
		// equals is called on getCode, so every entity must carry a non-null code. Both branches
		// set a background, so a recycled cell always reflects the current default grade.
		if (dataList.get(possition).getCode().equals(PreferenceUtils.getPrefString(mContext, "default_grade_code", ""))) {
			contentView.setBackgroundResource(R.drawable.btn_option_p);
		}else {
			contentView.setBackgroundResource(R.drawable.option_clicked);
		}
		return contentView;
	}
	
	/**
	 * Caches the label so findViewById runs only when a cell is first inflated.
	 */
	class Holder {
		private TextView subjectName;
	}
}

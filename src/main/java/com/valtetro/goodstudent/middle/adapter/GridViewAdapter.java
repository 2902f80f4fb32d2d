/*
 * Shows subject codes in a grid as readable subject names and highlights the cell whose code
 * equals the saved "default_subject_code" preference. Each cell is inflated once and then
 * recycled, with Holder caching its label so later binds skip the view lookup. On every bind,
 * getView turns the raw code into a name through Stage_Grade_Service and compares the same code
 * against the preference.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private List<String> dataList;
	private Context mContext;

	public GridViewAdapter(Context context, List<String> mlist) {

		this.mContext = context;
		this.dataList = mlist;
	}



	@Override
	public int getCount() {
		// A null list gives an empty grid instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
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
		// The list holds codes, not names, so each bind asks the service to translate the code
		// before display.
		holder.subjectName.setText(Stage_Grade_Service.getInstance().getSubjectName(dataList.get(possition)));
		// The preference is read again for every cell, so the highlight follows the current saved
		// default on the next redraw. Both branches set a background, so a recycled cell never
		// keeps the highlight of the item it showed before.
		if (dataList.get(possition).equals(PreferenceUtils.getPrefString(mContext, "default_subject_code", ""))) {
			contentView.setBackgroundResource(R.drawable.btn_option_p);
		}else {
			contentView.setBackgroundResource(R.drawable.option_clicked);
		}
		return contentView;
	}
	
	/**
	 * Attached as the cell's tag so later binds can skip findViewById.
	 */
	class Holder {
		private TextView subjectName;
	}
}

/*
 * Draws a numbered grid of question results. It pairs each user answer in resultList with the
 * ExerciseEntity at the same index in testList. Unanswered questions get a neutral style, and
 * answered ones are marked right or wrong by comparing the answer strings. The cell count comes
 * from resultList alone, so both lists must line up by index and testList must have at least as
 * many entries.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;

import java.util.List;

public class GridView_CompareResultAdapter extends BaseAdapter {
	private List<String> resultList;
	private List<ExerciseEntity> testList;
	private Context mContext;

	public GridView_CompareResultAdapter(Context context, List<ExerciseEntity> tlist,List<String> rlist) {

		this.mContext = context;
		this.resultList = rlist;
		this.testList = tlist;
	}



	@Override
	public int getCount() {
		return resultList == null ? 0 : resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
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
			contentView = View.inflate(mContext, R.layout.item_compare_result, null);
			holder.tvQid = (TextView) contentView.findViewById(R.id.tv_qid);
			contentView.setTag(holder);
		}else {
			holder = (Holder) contentView.getTag();
		}
		// Labels are 1-based, so position 0 shows "1".
		holder.tvQid.setText((possition + 1) + "");
		// An empty answer marks an unanswered question: it gets the normal icon and the
		// tv_hasAccount text color instead of a verdict.
		if ("".equals(resultList.get(possition))) {
			holder.tvQid.setBackgroundResource(R.drawable.ic_option_normal);
			holder.tvQid.setTextColor(mContext.getResources().getColor(R.color.tv_hasAccount));
		}else{
			// This is an exact, case-sensitive string match, so an answer "a" against a stored "A"
			// counts as wrong.
			if (resultList.get(possition).equals(testList.get(possition).getAnswer())) {
				holder.tvQid.setBackgroundResource(R.drawable.ic_result_right);
			}else{
				holder.tvQid.setBackgroundResource(R.drawable.ic_result_red);
			}
			// White text is set for both verdicts so a recycled cell does not keep the unanswered
			// color.
			holder.tvQid.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		return contentView;
	}
	
	class Holder {
		private TextView tvQid;
	}
}

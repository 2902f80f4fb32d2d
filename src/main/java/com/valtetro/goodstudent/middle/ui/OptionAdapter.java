/*
 * Adapts a list of OptionBean answer choices to rows that show each option key and its trimmed
 * value text. Before setRightOption every key gets the normal style, except one that equals
 * mRightOption. After setRightOption, the answer key is marked right, a differing chosen key is
 * marked wrong, and the rest stay normal. Each row reuses its views through a ViewHolder kept in
 * the view's tag.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TextViewUtil;

import java.util.List;

class OptionAdapter extends BaseAdapter {
	private List<OptionBean> options;
	private LayoutInflater mInflater;
	private Context ctx;

	/**
	 * Shared by every getView call and reassigned on each one, so it only refers to the row being
	 * bound at that moment.
	 */
	ViewHolder viewHolder = null;

	/**
	 * Stays null until setRightOption. Before then, or with an empty selection, no row matches it,
	 * so every row but the right one gets normal styling.
	 */
	private String mSelectedOption = null;
	private String mRightOption = "";

	public OptionAdapter(Context context, List<OptionBean> options) {
		this.ctx = context;
		this.options = options;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the chosen key and the answer key, then redraws every visible row with the new
	 * styling.
	 */
	public void setRightOption(String selectOption, String answer) {
		this.mSelectedOption = selectOption;
		this.mRightOption = answer;
		notifyDataSetChanged();
	}

	public int getCount() {
		return options.size();
	}

	public Object getItem(int position) {
		return options.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final OptionBean entity = options.get(position);

		// A new row is inflated and its holder kept in the tag; a recycled row gets its holder
		// back from that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_option, null);

			viewHolder = new ViewHolder();
			viewHolder.tvOptionValue = (TextView) convertView
					.findViewById(R.id.tv_option);
			// 选项button
			viewHolder.tvOptionKey = (TextView) convertView
					.findViewById(R.id.btn_option);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvOptionKey.setText(entity.getOptionKey());
		new TextViewUtil(ctx, viewHolder.tvOptionValue,
				StringUtil.trim(entity.getOptionValue())).initData();

		// The right-answer test comes first, so a chosen key that equals the answer shows as
		// right. For example, answer "B" with choice "C" marks B right, C wrong, and leaves A and
		// D normal.
		if (entity.getOptionKey().equals(mRightOption)) {
			viewHolder.tvOptionKey
					.setBackgroundResource(R.drawable.ic_option_right);
			viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(
					R.color.white));
		} else {
			if (entity.getOptionKey().equals(mSelectedOption)) {
				viewHolder.tvOptionKey
						.setBackgroundResource(R.drawable.ic_option_wrong);
				viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(
						R.color.white));
			} else {
				viewHolder.tvOptionKey
						.setBackgroundResource(R.drawable.ic_option_normal);
				viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(
						R.color.tv_hasAccount));
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tvOptionKey;
		public TextView tvOptionValue;
	}

}

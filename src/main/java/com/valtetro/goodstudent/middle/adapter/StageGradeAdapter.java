/*
 * Shows one list that mixes stage header rows with grade rows, choosing the layout from
 * StageGradeBean.isGrade. Two view types make ListView recycle rows only within their own kind, so
 * getView can cast a convertView's tag to the holder for the current entity. The default grade
 * code is read from preferences once, in the constructor, and colors the matching grade row. A
 * later change to that preference is not seen until a new adapter is built.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.StageGradeBean;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.util.List;

/**
 * viewType = 0 是 stage 的type； viewType = 1 是 grade 的type.
 *
 */
public class StageGradeAdapter extends BaseAdapter {
	/**
	 * The type values must run from 0 to getViewTypeCount() - 1, because ListView uses them as
	 * indexes for its recycled views.
	 */
	final int TYPE_STAGE = 0;
	final int TYPE_GRADE = 1;
	
	private Context ctx;
	private LayoutInflater mInflater;
	private List<StageGradeBean> coll;
	/**
	 * Captured once at construction rather than per bind.
	 */
	private String default_grade;
	private ViewGrade viewGrade = null;
	private ViewStage viewStage = null;
	
	public StageGradeAdapter(Context context, List<StageGradeBean> StageGradeBean) {
		ctx = context;
		coll = StageGradeBean;
		mInflater = LayoutInflater.from(context);
		default_grade = PreferenceUtils.getPrefString(ctx, "default_grade_code", "");
	}
	
	//利用这个东西控制显示什么样的，但是前后这两个数字必须是和返回值一一对应的，不然容易出现返回值不正确现象（一定要是ViewType也是从0开始依次增加的int，不要胡乱定一通）
    @Override
    public int getItemViewType(int position) {
    	
        // For example, a grade bean gives 1 and a stage bean gives 0.
        return coll.get(position).isGrade() ? TYPE_GRADE : TYPE_STAGE;
    }
    
	//列表中有几个不同的布局，这里返回几
	@Override
    public int getViewTypeCount() {
		
        // Must equal the number of distinct values getItemViewType can return, here TYPE_STAGE and
        // TYPE_GRADE.
        return 2;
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
		
		StageGradeBean entity = coll.get(position);
		if (convertView == null) {
			if (entity.isGrade()) {
				viewGrade = new ViewGrade();
				convertView = mInflater.inflate(R.layout.item_modify_booktype, null);
				viewGrade.tvGrade = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(viewGrade);
			}else {
				viewStage = new ViewStage();

				convertView = mInflater.inflate(R.layout.item_stage, null);
				viewStage.tvStage = (TextView) convertView.findViewById(R.id.tv_stage);
				convertView.setTag(viewStage);
			}
		}else {
			// The cast depends on the view types: ListView only passes back a row created for the
			// same type, so a grade row always carries a ViewGrade tag.
			if (entity.isGrade()) {
				viewGrade = (ViewGrade) convertView.getTag();
			}else{
				viewStage = (ViewStage) convertView.getTag();
			}
		}
		if (entity.isGrade()) {
			viewGrade.tvGrade.setText(entity.getGradeName());
			// Only grade rows are colored: the one matching the saved default is highlighted, and
			// the others are reset to black so recycled rows are consistent.
			if (default_grade.equals(entity.getGradeCode())) {
				viewGrade.tvGrade.setTextColor(ctx.getResources().getColor(R.color.tv_hasAccount));
			}else {
				viewGrade.tvGrade.setTextColor(ctx.getResources().getColor(R.color.tv_black));
			}
		}else {
			// Stage rows only get their name; their text styling comes from item_stage.
			viewStage.tvStage.setText(entity.getStageName());
		}
		
		
		return convertView;
	}

	 static class ViewStage {
		public TextView tvStage;
	}

	 static class ViewGrade {
			public TextView tvGrade;
		}
}

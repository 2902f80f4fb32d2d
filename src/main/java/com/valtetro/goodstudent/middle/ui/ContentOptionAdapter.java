/*
 * Renders a question's option keys and texts as list rows. After setRightOption receives the
 * chosen key and the answer key, it restyles the rows: the correct key gets the right-answer
 * background, a different chosen key gets the wrong-answer background, and the other keys get the
 * normal style. It stores the option list it is given by reference and reads it on every call.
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

class ContentOptionAdapter extends BaseAdapter{

	private List<OptionBean> options;
	private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
	private Context ctx;
	/*构造函数*/
	public ContentOptionAdapter(Context context, List<OptionBean> options){
		ctx = context;
		this.options = options;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * notifyDataSetChanged makes every visible row run getView again with the new choice and
	 * answer.
	 */
	public void setRightOption(String selectOption,String answer) {
		 this.mSelectedOption = selectOption;
		 this.mRightOption = answer;
         notifyDataSetChanged();//设置完成后刷新数据源
	}
	public class  ViewHolder { 
			public TextView tvOptionKey;
			public TextView tvOptionValue;
	}
	/**
	 * Shared holder field, reassigned on every getView call.
	 */
	ViewHolder viewHolder = null;
    private String mSelectedOption = null;//点击事件获取的答案
    private String mRightOption = "";//正确答案
	
	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionBean entity = options.get(position);
        
        /*首次显示此项并且没有convertView可以复用*/
        if (convertView == null){
            //使用自定义的item_option作为layout
            convertView = mInflater.inflate(R.layout.item_option, null);
            
            //初始化viewHolder
            viewHolder = new ViewHolder();
            //从item_option中定位到选项内容
            viewHolder.tvOptionValue = (TextView)convertView.findViewById(R.id.tv_option);
            //从item_option中定位到选项按钮
            viewHolder.tvOptionKey = (TextView)convertView.findViewById(R.id.btn_option);
            //为view设置标签
            convertView.setTag(viewHolder);
        }else{
            //取出holder
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.tvOptionKey.setText(entity.getOptionKey());
        new TextViewUtil(ctx, viewHolder.tvOptionValue,StringUtil.trim(entity.getOptionValue())).initData();
        // Before setRightOption, mRightOption is "" and mSelectedOption is null, so rows with
        // non-empty keys take the normal style branch.
        if(entity.getOptionKey().equals(mRightOption)){
        	viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_right);
        	viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(R.color.white));
        }else{
        	// If the selection is an empty string, the key keeps whatever background and color the
        	// recycled row already had.
        	if(!"".equals(mSelectedOption)){
        		if(entity.getOptionKey().equals(mSelectedOption)){
        			viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_wrong);
        			viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(R.color.white));
        		}else{
        			viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_normal);
        			viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(R.color.tv_hasAccount));
        		}
        	}
        }
        //返回视图对象
        return convertView;
	}

}

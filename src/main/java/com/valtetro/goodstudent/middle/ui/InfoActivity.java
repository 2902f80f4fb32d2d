/*
 * Shows a message list whose right title button switches between two modes, the current one stored
 * as the button's tag and parsed back on each click. In delete mode (BTN_DELEDE) the checkboxes
 * and the bottom bar are hidden; tapping it clears selection, shows checkboxes and enters cancel
 * mode (BTN_CANCEL) with the select-all and delete bar visible. Only in cancel mode does tapping a
 * row toggle its checkbox, recording the state in the adapter's selection map and keeping
 * info_list and checkNum in step for the count on the delete button.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.InfoListViewAdapter;
import com.valtetro.goodstudent.middle.bean.InfoListBean;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:消息列表界面
 */

public class InfoActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_Right;
	/**
	 * These two values also serve as the right button's tag and are compared against the parsed
	 * tag in onItemClick and onClick.
	 */
	private final int BTN_DELEDE = 0;
	private final int BTN_CANCEL = 1;

	private ListView listView_info;
	private Button btn_info_delete;
	private LinearLayout layout_info_btn;
	private int checkNum = 0; // 记录选中的条目数量
	
	private InfoListViewAdapter adapter = null;
	private List<InfoListBean> info_data = new ArrayList<InfoListBean>();
	/**
	 * Items currently selected; checkNum tracks its size for the delete button label.
	 */
	private ArrayList<InfoListBean> info_list = new ArrayList<InfoListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_info);
		initView();
	}

	private void initView() {

		setTitle(R.string.title_activity_info); // 设置标题
		getBtn_Right().setText(R.string.info_delete);
		btn_Right = getBtn_Right();
		layout_info_btn = (LinearLayout) findViewById(R.id.layout_info_btn);
		btn_info_delete = (Button) findViewById(R.id.btn_info_delete);

		// 实例化点击事件
		btn_info_delete.setOnClickListener(this);
		btn_Right.setOnClickListener(this);
		findViewById(R.id.btn_info_select_all).setOnClickListener(this);
		getBtn_Left().setOnClickListener(this);

		listView_info = (ListView) findViewById(R.id.listView_info);
		adapter = new InfoListViewAdapter(InfoActivity.this, info_data);
		listView_info.setAdapter(adapter);
		// listview的item点击事件
		listView_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 只有当前处于多选删除状态才可以选中
				if (Integer.valueOf(btn_Right.getTag().toString()) == BTN_CANCEL) {
					// Relies on each row view's tag holding the adapter's ViewHolder.
					InfoListViewAdapter.ViewHolder holder = (InfoListViewAdapter.ViewHolder) view.getTag();
					holder.cb_item_info.toggle(); // 反转状态
					adapter.getIsSelected().put(position,
							holder.cb_item_info.isChecked());
					if (holder.cb_item_info.isChecked() == true) {
						info_list.add(info_data.get(position));
						checkNum++;
					} else {
						info_list.remove(info_data.get(position));
						checkNum--;
					}
					// With three rows selected the label reads "删除 ( 3 ) ".
					btn_info_delete.setText("删除" + " ( " + checkNum + " ) ");
				}

			}
		});

		// Sets the initial tag; without it the tag parsing in onItemClick and onClick would have
		// nothing to read.
		setRightBtnModel(BTN_DELEDE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置编辑删除按钮的显示模式
	 * 
	 * @param model
	 */
	private void setRightBtnModel(int model) {
		// Values other than the two constants leave everything unchanged; cancel mode does not
		// show checkboxes itself, so the caller runs setCheckBoxShow(true) first.
		switch (model) {
		case BTN_DELEDE:
			btn_Right.setText("删除");
			btn_Right.setTag(BTN_DELEDE);
			setCheckBoxShow(false);
			layout_info_btn.setVisibility(View.GONE);
			break;
		case BTN_CANCEL:
			btn_Right.setText("取消");
			btn_Right.setTag(BTN_CANCEL);
			btn_info_delete.setText("删除");
			layout_info_btn.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 设置多选框的显示
	 * 
	 * @param flag
	 */
	private void setCheckBoxShow(boolean flag) {
		// 遍历listview的item
		for (int i = 0; i < listView_info.getChildCount(); i++) {
			// Only rows currently on screen are children of the list, so just their checkboxes are
			// shown or hidden here.
			InfoListViewAdapter.ViewHolder vHollder = (InfoListViewAdapter.ViewHolder) listView_info.getChildAt(i)
					.getTag();
			vHollder.cb_item_info.setVisibility(flag ? View.VISIBLE
					: View.GONE);
			vHollder.cb_item_info.setSelected(false);
			adapter.initDate(); // 刷新数据
		}
		// Both showing and hiding start a fresh selection with an empty list and a zero count.
		info_list.clear();
		checkNum = 0;
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish(); // 返回
			break;
		case R.id.btn_info_select_all:
			// Clearing before addAll keeps items from being listed twice when select-all is
			// pressed again.
			if (!info_list.isEmpty()) {
				info_list.clear();
			}
			info_list.addAll(info_data);
			// 遍历listview的item
			for (int i = 0; i < listView_info.getChildCount(); i++) {
				InfoListViewAdapter.ViewHolder vHollder = (InfoListViewAdapter.ViewHolder) listView_info.getChildAt(i)
						.getTag();
				vHollder.cb_item_info.setVisibility(View.VISIBLE);
				adapter.initDate_selectAll(); // 刷新数据显示为可见
			}
			// The count covers the whole data list, not only the rows on screen.
			checkNum = info_data.size();
			adapter.notifyDataSetChanged();
			btn_info_delete.setText("删除" + " ( " + checkNum + " ) ");
			break;
		case R.id.btn_info_delete:
			MyToast.showShort(this, "删除成功");
			break;
		case R.id.base_btn_right:
			// The right button's tag decides which mode to switch to: cancel returns to delete
			// mode, delete opens selection.
			switch (Integer.valueOf(v.getTag().toString())) {
			case BTN_CANCEL:
				setRightBtnModel(BTN_DELEDE);
				break;
			case BTN_DELEDE:
				setCheckBoxShow(true);
				setRightBtnModel(BTN_CANCEL);

				break;
			}
		}
	}

}

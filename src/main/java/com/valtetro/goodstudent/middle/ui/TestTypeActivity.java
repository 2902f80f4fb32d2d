/*
 * Lists the units of one textbook through BaseListActivity's hooks and opens the test list for the
 * tapped unit. setUrl builds the request from the ctbCode extra, HandleResult stores the parsed
 * units in mDatas, and initText and setItemOnClick index mDatas by position.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.bean.UnitEntity;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元列表页面
 */
public class TestTypeActivity extends BaseListActivity<UnitEntity> {
	private List<UnitEntity> mDatas;

	@Override
	public String setUrl() {
		// Besides returning the URL, this hook registers the screen and sets its title.
		MyApplication.getInstance().addFightingActvity(this);
		setTitle("单元列表");
		String ctbCode = getIntent().getStringExtra("ctbCode");
		String url = Constant.FIGHT_IP + "test/getKnowledgeName?ctbCode=" + ctbCode;
		return url;
	}
	@Override
	public ArrayList<UnitEntity> HandleResult(String results) {
		mDatas = JsonUtil.fromJsonList(results, UnitEntity.class);
		return (ArrayList<UnitEntity>) mDatas;
	}

	@Override
	public String initText(int position) {
		return mDatas.get(position).getKnowledge_name();
	}

	@Override
	public void setItemOnClick(int position) {
		// The unit's ctb code goes on as "volume", and the incoming "type" extra is passed through
		// unchanged.
		Intent intent = new Intent(this, TestPagerTypeActivity.class);
		intent.putExtra("volume", mDatas.get(position).getCtb_code());
		intent.putExtra("type", getIntent().getStringExtra("type"));
		intent.putExtra("booktype", mDatas.get(position).getBooktype_code());
		startActivity(intent);
	}

}

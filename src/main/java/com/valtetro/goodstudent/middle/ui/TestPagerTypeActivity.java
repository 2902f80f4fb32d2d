/*
 * Supplies BaseListActivity with URLs for a paged list of test papers, parses each response into
 * PaperDatas, and opens SelfTestActivity for a tapped paper. setUrl builds the cp=0 URL from
 * preferences and intent extras and stores them in fields that getUrl reuses. getUrl increments
 * cpCount before each call, so later requests ask for cp=1, 2 and so on. HandleResult appends
 * every page to paperDatas, which initText and setItemOnClick index by row position.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.util.Log;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.bean.PaperDatas;
import com.valtetro.goodstudent.middle.bean.TestPagerEntity;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.util.ArrayList;

public class TestPagerTypeActivity extends BaseListActivity<PaperDatas> {
	private static final String TAG = "TestPagerTypeActivity";
	private ArrayList<PaperDatas> paperDatas = new ArrayList<PaperDatas>();
	private String type;
	private String volume="";
	private String booktype;
	private String gradeCode;
	private String subjectCode;
	/**
	 * Page counter sent as the cp parameter: 0 for the URL from setUrl, then incremented by each
	 * getUrl call.
	 */
	private int cpCount = 0;
	private String cp;
	@Override
	public String setUrl() {
        MyApplication.getInstance().addFightingActvity(this);
		setTitle("试卷列表");
		gradeCode = PreferenceUtils
				.getPrefString(this,
						"default_grade_code", "");
		subjectCode = PreferenceUtils
				.getPrefString(this,
						"default_subject_code", "");
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		volume = intent.getStringExtra("volume");
		booktype = intent.getStringExtra("booktype");
		cp = cpCount + "";
		String url = Constant.FIGHT_IP + "test/getTestList?type="
				+ type + "&cp="+cp+"&gradeCode="+gradeCode+"&pageSize=10&booktype=" + booktype + "&volume="
				+ volume + "&subjectCode="+subjectCode;
		Log.i(TAG, "url == " + url);
		return url;
	}

	@Override
	public ArrayList<PaperDatas> HandleResult(String results) {
		System.out.println(results + "===result");
        TestPagerEntity testPagerEntity = JsonUtil.getEntityFromJson(results, TestPagerEntity.class);
        // paperDatas gathers every page, as the base list does, so that initText and setItemOnClick
        // index into the rows shown. A page with no papers adds none.
        ArrayList<PaperDatas> page = testPagerEntity.getPaperDatas();
        if (page != null) {
            paperDatas.addAll(page);
        }
		return page;
	}

	@Override
	public String initText(int position) {
		// position is the row in the displayed list; it matches paperDatas only because
		// HandleResult appends every page in the order received.
		return paperDatas.get(position).getPaperName();
	}

	@Override
	public void setItemOnClick(int position) {
		Intent intent = new Intent(getApplicationContext(), SelfTestActivity.class);
		intent.putExtra("testCode", paperDatas.get(position).getId());
		startActivity(intent);
	}

	@Override
	protected String getUrl() {
		// Incremented before use, so the first call after setUrl's cp=0 requests cp=1, the next
		// cp=2.
		cpCount += 1;
		String cp = cpCount+"";
		String url = Constant.FIGHT_IP + "test/getTestList?cp="+cp+"&type="
				+ type + "&gradeCode="+gradeCode+"&pageSize=10&volume=" + volume
						+"&booktype="+booktype+"&subjectCode="+subjectCode;
		return url;
	}

}

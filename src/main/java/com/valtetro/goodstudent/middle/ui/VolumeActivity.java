/*
 * Shows a list of book volumes for the saved grade and subject, and opens ChooseTestActivity for
 * the chosen one. setUrl builds the request address from two preferences and a book type lookup.
 * HandleResult turns the response JSON into VolumeEntity items and keeps them in mDatas. initText
 * and setItemOnClick read that same list by position, so positions only make sense after
 * HandleResult has stored it.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.bean.VolumeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.util.ArrayList;

public class VolumeActivity extends BaseListActivity<VolumeEntity> {
    private ArrayList<VolumeEntity> mDatas = new ArrayList<>();

    @Override
    public String initText(int pos) {
        return mDatas.get(pos).getKnowledge_name();
    }

    @Override
    public ArrayList<VolumeEntity> HandleResult(String result_json) {
        System.out.println(result_json);
        mDatas = JsonUtil.fromJsonList(result_json, VolumeEntity.class);
        return mDatas;
    }

    @Override
    public String setUrl() {
        // Besides returning the address, this registers the activity with the application and sets
        // the title each time it runs.
        MyApplication.getInstance().addFightingActvity(VolumeActivity.this);
        setTitle("上下册");
        String mSubject = PreferenceUtils.getPrefString(VolumeActivity.this,
                "default_subject_code", "");
        String grade = PreferenceUtils.getPrefString(VolumeActivity.this,
                "default_grade_code", "");
        String booktypeCode = Stage_Grade_Service.getInstance()
                .getBookTypeWithConfig(grade, mSubject);
        String url = (Constant.FIGHT_IP + "test/getBook?booktypeCode=" + booktypeCode);
        return url;
    }

    @Override
    public void setItemOnClick(int pos) {
        Intent intent = new Intent(getApplicationContext(),
                ChooseTestActivity.class);
        intent.putExtra("ctbCode", mDatas.get(pos).getCtb_code());
        startActivity(intent);
    }

}

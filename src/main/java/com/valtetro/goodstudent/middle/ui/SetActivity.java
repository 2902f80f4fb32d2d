/*
 * Settings screen built on BaseActivity. A single click handler serves the rows that open other
 * screens, a cache-clearing row, and two switch images stored as the boolean preferences
 * "voice_remind" and "video_wifi_use". decideState makes the switch images match the stored values
 * when the screen opens, and each tap then flips the stored value and the image together.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.util.DownImageUtil;
import com.valtetro.goodstudent.middle.util.FileUtils;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

public class SetActivity extends BaseActivity implements View.OnClickListener {


    private ImageView imageView_info_voice, imageView_video_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentLayout comes from BaseActivity and places this layout inside its frame, which
        // supplies the title and the left button used below.
        setContentLayout(R.layout.activity_set);
        initView();
        decideState();
    }

    private void initView() {
        setTitle(R.string.title_activity_set);
        // The left button's click comes to onClick and finishes the screen only if its id matches
        // the base_btn_back case.
        getBtn_Left().setOnClickListener(this);
        findViewById(R.id.relativeLayout_set_clear).setOnClickListener(this);
        findViewById(R.id.relativeLayout_set_amend).setOnClickListener(this);
        findViewById(R.id.relativeLayout_set_problem).setOnClickListener(this);
        findViewById(R.id.relativeLayout_set_help).setOnClickListener(this);
        findViewById(R.id.relativeLayout_set_about).setOnClickListener(this);
        imageView_info_voice = (ImageView) findViewById(R.id.imageView_info_voice);
        imageView_video_wifi = (ImageView) findViewById(R.id.imageView_video_wifi);
        imageView_info_voice.setOnClickListener(this);
        imageView_video_wifi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the clear, switch and back cases, so only the four navigation rows start
        // a new screen.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.relativeLayout_set_clear:
                // Deletes the directory at DownImageUtil.SDPATH, and the success toast is shown
                // without checking the outcome.
                FileUtils.deleteDir(DownImageUtil.SDPATH);
                MyToast.show(this, "清除成功", 2000);
                break;
            case R.id.relativeLayout_set_amend:
                intent = new Intent();
                intent.setClass(this, AmendAcitivity.class);
                break;
            case R.id.relativeLayout_set_problem:
                intent = new Intent();
                intent.setClass(this, ProblemTickAcitivity.class);
                break;
            case R.id.relativeLayout_set_help:
                intent = new Intent();
                intent.setClass(this, HelpActivity.class);
                break;
            case R.id.relativeLayout_set_about:
                intent = new Intent();
                intent.setClass(this, AboutUsActivity.class);
                break;
            case R.id.imageView_info_voice:
                // Reads the stored flag, which defaults to false, then writes its opposite and
                // shows the matching image. Off turns to on, and on turns to off.
                if (PreferenceUtils.getPrefBoolean(this,
                        "voice_remind", false) == true) {
                    imageView_info_voice
                            .setImageResource(R.drawable.btn_setting_off);
                    PreferenceUtils.setPrefBoolean(this, "voice_remind",
                            false);
                } else {
                    imageView_info_voice
                            .setImageResource(R.drawable.btn_setting_on);
                    PreferenceUtils.setPrefBoolean(this, "voice_remind",
                            true);
                }
                break;
            case R.id.imageView_video_wifi:

                // Same toggle as the voice switch, but for the "video_wifi_use" flag.
                if (PreferenceUtils.getPrefBoolean(this,
                        "video_wifi_use", false) == true) {
                    imageView_video_wifi
                            .setImageResource(R.drawable.btn_setting_off);
                    PreferenceUtils.setPrefBoolean(this,
                            "video_wifi_use", false);
                } else {
                    imageView_video_wifi
                            .setImageResource(R.drawable.btn_setting_on);
                    PreferenceUtils.setPrefBoolean(this,
                            "video_wifi_use", true);
                }
                break;
            case R.id.base_btn_back:
                finish();
                break;
        }
        // A single startActivity call serves all navigation cases.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Missing preferences read as false, so both switches start in the off image on first use.
     */
    private void decideState() {

        if (PreferenceUtils.getPrefBoolean(this, "voice_remind", false) == true) {
            imageView_info_voice.setImageResource(R.drawable.btn_setting_on);
        } else {
            imageView_info_voice.setImageResource(R.drawable.btn_setting_off);
        }

        if (PreferenceUtils.getPrefBoolean(this, "video_wifi_use", false) == true) {
            imageView_video_wifi.setImageResource(R.drawable.btn_setting_on);
        } else {
            imageView_video_wifi.setImageResource(R.drawable.btn_setting_off);
        }
    }
}

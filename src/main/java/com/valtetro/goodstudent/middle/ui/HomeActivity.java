/*
 * Hosts the four-tab main screen: checking a tab in the RadioGroup runs switchTab, which sets up
 * the shared title bar (title text, back, scan and subject buttons) for that tab and then calls
 * switchPrimaryFragment. The overrides below give the FragmentGroupActivity base the fragment
 * class, arguments and container id for each tab id. The chosen subject lives in the
 * "default_subject_code" preference: onResume shows it on the subject button, and GridViewDialog
 * writes a new one, broadcasts "SUBJECT_CHANGED" and relabels the button. The scan button opens
 * CaptureActivity only for a logged-in user and otherwise offers a login prompt. Back must be
 * pressed twice within two seconds to leave, and the volume keys adjust the music stream.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.GridViewAdapter;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Title:Home界面
 * <p/>
 * Description: 同步辅导、模考、竞技场、我的
 */

public class HomeActivity extends FragmentGroupActivity implements
        RadioGroup.OnCheckedChangeListener {
    private RadioGroup mainTab;
    private RadioButton tabTutor; // 同步辅导
    private RadioButton tabCasper; // 模考
    private RadioButton tabError; // 竞技场
    private RadioButton tabMine; // 我的
    private TextView tvTitle;
    private View titlLayout;
    private Button btnSubject;
    private Button btnLeft;
    private ImageButton btnRight;
    private AudioManager audio;
    /**
     * Holds the most recently created subject dialog; its item click dismisses through this field,
     * so the field is assigned before show() is called.
     */
    private GridViewDialog dialogSubject;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always fall outside the two-second window.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registers this activity with the application object, whose exit() is called from exit()
        // below.
        MyApplication.getInstance().addActvity(this);
        // Used only by onKeyDown to change the music stream volume.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mainTab = (RadioGroup) findViewById(R.id.rg_tab_bar);
        this.tabTutor = (RadioButton) findViewById(R.id.rb_tab_tutor);
        this.tabCasper = (RadioButton) findViewById(R.id.rb_tab_casper);
        this.tabError = (RadioButton) findViewById(R.id.rb_tab_error);
        this.tabMine = (RadioButton) findViewById(R.id.rb_tab_mine);
        btnSubject = (Button) this.findViewById(R.id.base_btn_subject);
        titlLayout = findViewById(R.id.fl_title_bar);
        btnLeft = (Button) findViewById(R.id.base_btn_back);
        btnRight = (ImageButton) findViewById(R.id.base_ib_right);
        btnRight.setImageDrawable(getResources().getDrawable(R.drawable.scan));
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null userLogin and a false login status both count as logged out and lead to
                // the login prompt instead of the scanner.
                if (Constant.userLogin == null || !Constant.userLogin.getLoginStatus()) {
                    showDialog("未登录状态下不能进行扫描，请先进行登录！", "取消", "登录");
                } else {
                    Intent intent = new Intent(HomeActivity.this,
                            CaptureActivity.class);
                    startActivity(intent);
                }
            }

            // Builds a two-button dialog from dialog_two_button: the left button only dismisses
            // it, the right one opens LoginActivity and then dismisses. The local btnLeft and
            // btnRight hide the activity fields of the same names.
            private void showDialog(String content, String leftStr,
                                    String rightStr) {
                View view = View.inflate(HomeActivity.this,
                        R.layout.dialog_two_button, null);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                tvContent.setText(content);
                Button btnLeft = (Button) view.findViewById(R.id.btn_cannel);
                btnLeft.setText(leftStr);
                Button btnRight = (Button) view.findViewById(R.id.btn_confirm);
                btnRight.setText(rightStr);

                tvContent.setText(content);
                final AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this)
                        .create();

                view.findViewById(R.id.btn_cannel).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                view.findViewById(R.id.btn_confirm).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HomeActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                // The custom view is set on the window after show() because AlertDialog installs
                // its own layout when first shown, which would replace a view set earlier.
                dialog.getWindow().setContentView(view);
            }
        });
        tvTitle = (TextView) findViewById(R.id.activity_title);
        btnSubject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so its subject list always reflects the
                // current "default_grade_code" preference; an unset grade is passed as an empty
                // string.
                dialogSubject = new GridViewDialog(HomeActivity.this, "选学科", Stage_Grade_Service.getInstance()
                        .getSubjectWithConfig(PreferenceUtils.getPrefString(
                                HomeActivity.this, "default_grade_code", "")));
                dialogSubject.show();
            }
        });
        // From here on every checked tab is routed through onCheckedChanged to switchTab.
        mainTab.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        // Re-read on every return to the foreground so a subject chosen on another screen shows on
        // the button.
        String defaultSubject = PreferenceUtils.getPrefString(this, "default_subject_code", "");
        btnSubject.setText(Stage_Grade_Service.getInstance().getSubjectName(
                defaultSubject));
        super.onResume();
        // Reports the resume to the analytics agent; onPause sends the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Checks the matching RadioButton so a direct call, such as from initPrimaryFragment, also
     * moves the tab bar, then fixes the title bar and finally swaps the fragment. The ids handled
     * here must match those in getPrimaryFragmentClass; any other id throws.
     */
    private void switchTab(final int checkedId) {
        switch (checkedId) {
            case R.id.rb_tab_tutor:
                tabTutor.setChecked(true);
                tvTitle.setText("同步辅导");
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.VISIBLE);
                btnSubject.setVisibility(View.VISIBLE);
                titlLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_tab_casper:
                tabCasper.setChecked(true);
                // The title joins the subject name with the tab name, so a subject named X gives
                // "X | 模考".
                String defaultSubject = PreferenceUtils.getPrefString(this, "default_subject_code", "");
                if (defaultSubject != null) {
                    tvTitle.setText(Stage_Grade_Service.getInstance().getSubjectName(
                            defaultSubject) + " | 模考");
                } else {
                    tvTitle.setText("模考");
                }
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                btnSubject.setVisibility(View.GONE);
                titlLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_tab_error:
                tabError.setChecked(true);
                tvTitle.setText("竞技场");
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                btnSubject.setVisibility(View.GONE);
                titlLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_tab_mine:
                tabMine.setChecked(true);
                // The whole title bar is hidden, so the back and scan buttons are left in whatever
                // state the previous tab gave them.
                titlLayout.setVisibility(View.GONE);
                btnSubject.setVisibility(View.GONE);
                break;

            default:
                throw new IllegalArgumentException();
        }
        switchPrimaryFragment(checkedId);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switchTab(checkedId);
    }

    @Override
    protected void initPrimaryFragment() {
        // The tutor tab is the one shown first.
        switchTab(R.id.rb_tab_tutor);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Class getPrimaryFragmentClass(final int checkedId) {
        Class clazz;
        switch (checkedId) {
            case R.id.rb_tab_tutor:
                clazz = Tab_TutorActivity.class;
                break;
            case R.id.rb_tab_casper:
                clazz = Tab_MoldTestActivity.class;
                break;
            case R.id.rb_tab_error:
                clazz = Tab_ArenaActivity.class;
                break;
            case R.id.rb_tab_mine:
                clazz = Tab_MineActivity.class;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return clazz;
    }

    @Override
    protected Bundle getPrimaryFragmentArguments(final int checkedId) {
        // No tab receives arguments.
        return null;
    }

    @Override
    protected int getPrimaryFragmentStubId() {
        // Id of the layout container the tab content is placed into.
        return R.id.fragment_stub;
    }

    // 按下"音量+"、"音量-"控制音量大小
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // b is the value returned to the system: false for back, true for both volume keys so the
        // key is reported as handled, and whatever the superclass returns for any other key.
        boolean b = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // super.onKeyDown is not reached for back, so the default back handling does not
                // run and exit() alone decides whether to leave.
                exit();
                b = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // FLAG_SHOW_UI shows the volume panel and FLAG_PLAY_SOUND plays a feedback tone;
                // the music stream is changed whatever audio is playing.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

    public void exit() {
        // Example: exitTime 0 and a press at t=10000 gives 10000 > 2000, so the hint shows and
        // exitTime becomes 10000; a press at 11500 gives 1500, so the app closes, while a press at
        // 12500 gives 2500 and only shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            MyToast.show(this, "再按一次退出程序", Toast.LENGTH_SHORT);
            exitTime = System.currentTimeMillis();
        } else {

            // The activity finishes itself before the application-wide exit is asked for.
            finish();
            MyApplication.getInstance().exit();
        }
    }

    /**
     * Inner, non-static dialog so the item click can reach btnSubject, dialogSubject and
     * HomeActivity.this. mlist holds subject codes: the tapped code is stored and turned into a
     * display name through getSubjectName.
     */
    class GridViewDialog extends Dialog {
        private Context context;
        private String title;
        private List<String> mlist;

        public GridViewDialog(Context context, String title, List<String> list) {
            // Uses the Translucent_NoTitle style instead of the default dialog theme.
            super(context, R.style.Translucent_NoTitle);
            this.context = context;
            this.title = title;
            this.mlist = list;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Runs when the dialog is first shown, filling the grid from the list passed to the
            // constructor.
            setContentView(R.layout.dialog_gridview);
            GridView myGridView = (GridView) findViewById(R.id.gv_dialog);
            TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
            tvTitle.setText(title);
            GridViewAdapter adapter = new GridViewAdapter(context, mlist);
            myGridView.setAdapter(adapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1,
                                        int position, long arg3) {
                    // The tapped cell is highlighted through arg1, and every other cell on screen
                    // gets the normal background.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        // Only rows currently on screen are children of the grid, so off-screen
                        // cells keep whatever background they had.
                        View v = parent.getChildAt(i);
                        if (v == arg1) {
                            arg1.setBackgroundResource(R.drawable.btn_option_p);
                        } else {
                            v.setBackgroundResource(R.drawable.option_clicked);
                        }

                    }
                    // The tapped subject code becomes the default before the broadcast goes out,
                    // so a receiver that reads this preference sees the new value.
                    PreferenceUtils.setPrefString(HomeActivity.this, "default_subject_code", mlist
                            .get(position));
                    // 设置默认学科时发一条消息到详情界面，以更新数据
                    Intent intent = new Intent("SUBJECT_CHANGED");
                    sendBroadcast(intent);

                    btnSubject.setText(Stage_Grade_Service.getInstance()
                            .getSubjectName(mlist.get(position)));
                    // Dismisses through the activity field, which refers to this dialog because
                    // the dialog is assigned there before being shown.
                    dialogSubject.dismiss();
                }
            });
        }
    }

}

/*
 * Shows the "mine" tab. When the user is logged in, it shows their avatar and a nickname-and-grade
 * label; otherwise it shows a default avatar and a login prompt. The login test reads the static
 * Constant.userLogin and Constant.userInfo, so the tab reflects whatever other screens have stored
 * there. The display is rebuilt in onViewCreated and again in every onResume, so changes made on
 * screens launched from here appear on return. Each clickable row opens its own screen when the
 * user is logged in, or LoginActivity when not. Page-view analytics are started in onResume and
 * ended in onPause.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class Tab_MineActivity extends Fragment implements View.OnClickListener {


    /**
     * Host activity, cast to HomeActivity in onCreateView; the cast throws ClassCastException if
     * another activity hosts this fragment. It is the Context for every Intent built in onClick.
     */
    private HomeActivity activity;
    private TextView textView_fragment_login;
    private RoundImageView ivHead;

    /**
     * The same string goes to both onPageStart and onPageEnd, so each start and end refer to one
     * page.
     */
    private final String mPageName = "Tab_MineActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here, before the view exists, so it is already set by the time any click can
        // reach onClick.
        activity = (HomeActivity) getActivity();
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initializeInfo();
    }


    /**
     * Request code passed with every launch from onClick.
     */
    private int REQUESTCODE = 1;

    /**
     * Each view registered here with this fragment as listener must have a matching case in
     * onClick, or clicking it launches nothing.
     */
    private void initView(View view) {
        ivHead = (RoundImageView) view.findViewById(R.id.iv_headPortrait);
        view.findViewById(R.id.linearLayout_mine_info).setOnClickListener(this);
        view.findViewById(R.id.linearLayout_mine_set).setOnClickListener(this);
        view.findViewById(R.id.relativeLayout_mine_collect).setOnClickListener(this);
        view.findViewById(R.id.relativelayout_mine_history).setOnClickListener(this);
        view.findViewById(R.id.relativeLayout_mine_knowledge).setOnClickListener(this);
        view.findViewById(R.id.relativelayout_test_report).setOnClickListener(this);

        textView_fragment_login = ((TextView) view.findViewById(R.id.textView_fragment_login));
        ivHead.setOnClickListener(this);
    }

    /**
     * Logged in means userLogin is non-null and reports logged in, and userInfo is non-null. The
     * result is a boxed Boolean that is unboxed in each onClick branch.
     */
    private Boolean getLoginStatus() {
        return Constant.userLogin != null && Constant.userLogin.getLoginStatus() && Constant.userInfo != null;
    }

    /**
     * 初始化进入界面的显示信息
     */
    private void initializeInfo() {
        // Same three-part test as getLoginStatus, so the label and the click targets agree on the
        // login state.
        if (Constant.userLogin != null && Constant.userLogin.getLoginStatus() && Constant.userInfo != null) {
            // grade_name stays empty when gradeCode is null, so the label becomes the nickname
            // followed by four spaces.
            String grade_name = "";
            if (Constant.userInfo.gradeCode != null) {
                grade_name = Stage_Grade_Service.getInstance().getGradeName(Constant.userInfo.gradeCode);
            }
            // "".equals(null) is false, so a null path passes the first test and is caught by the
            // second; both null and empty fall back to the default head image.
            if (!"".equals(Constant.userInfo.imagePath) && Constant.userInfo.imagePath != null) {
                ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath, ivHead);
            } else {
                ivHead.setImageResource(R.drawable.ic_head_default);
            }
            // A nickname N and grade name G give the label "N    G", with four spaces between
            // them.
            textView_fragment_login.setText(Constant.userInfo.nickName + "    " + grade_name);
        } else {
            ivHead.setImageResource(R.drawable.ic_head_default);//头像显示默认的款式
            textView_fragment_login.setText(getResources().getString(R.string.mine_login_title));
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view id not handled below, in which case no screen is started.
        Intent mIntent = null;
        switch (v.getId()) {
            // Every case follows one pattern: the target screen when logged in, else
            // LoginActivity. Logging in from here then comes back through onResume.
            case R.id.iv_headPortrait:
                mIntent = new Intent();
                if (getLoginStatus()) {
                    mIntent.setClass(activity, UserInfoActivity.class);
                } else {
                    mIntent.setClass(activity, LoginActivity.class);
                }
                break;
            case R.id.linearLayout_mine_info:
                mIntent = new Intent();
                if (getLoginStatus()) {
                    mIntent.setClass(activity, InfoActivity.class);
                } else {
                    mIntent.setClass(activity, LoginActivity.class);
                }
                break;
            case R.id.linearLayout_mine_set:
                mIntent = new Intent();
                if (getLoginStatus()) {
                    mIntent.setClass(activity, SetActivity.class);
                } else {
                    mIntent.setClass(activity, LoginActivity.class);
                }
                break;
            case R.id.relativeLayout_mine_collect://收藏题目
                mIntent = new Intent();
                if (getLoginStatus()) {
                    mIntent.setClass(activity, MyCollectActivity.class);
                } else {
                    mIntent.setClass(activity, LoginActivity.class);
                }
                break;
            case R.id.relativelayout_mine_history://历史练习
                mIntent = new Intent();
                if (getLoginStatus()) {
                    mIntent.setClass(activity, HistoryExerciseActivity.class);
                } else {
                    mIntent.setClass(activity, LoginActivity.class);
                }
                break;
            case R.id.relativelayout_test_report:
                mIntent = new Intent();
                if (getLoginStatus()) {
                    mIntent.setClass(activity, MyReportActivity.class);
                } else {
                    mIntent.setClass(activity, LoginActivity.class);
                }
                break;
            case R.id.relativeLayout_mine_knowledge:
                mIntent = new Intent();
                if (getLoginStatus()) {
                    mIntent.setClass(activity, WeakKnowledgeActivity.class);
                } else {
                    mIntent.setClass(activity, LoginActivity.class);
                }
                break;
        }
        // Skips launching for an id that matched no case.
        if (mIntent != null) {
            startActivityForResult(mIntent, REQUESTCODE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Runs before super and on every return to the tab, because onViewCreated does not run
        // again when coming back from a launched screen.
        initializeInfo();
        super.onResume();
        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

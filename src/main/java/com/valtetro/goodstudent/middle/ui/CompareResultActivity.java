/*
 * Shows the outcome of a finished PK match: both players' scores, times, avatars and per-question
 * answer grids, all read from the launching intent in onCreate. The win, loss or draw image
 * compares right counts first and looks at time only on a tie. The continue button either posts a
 * new match request through MatchUserTask, which moves on to the waiting screen with the first
 * user found, or opens the recent-match list, depending on pkType. Sharing waits for a background
 * thread that fills shareImage, and the share callbacks are routed through UIHandler into
 * handleMessage, which turns them into toasts or an analytics event.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.GridView_CompareResultAdapter;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.ShareUtils;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 战果界面
 */
public class CompareResultActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    /**
     * What codes that the share callbacks put on a Message so handleMessage picks its branch;
     * inside MSG_ACTION_CCALLBACK, arg1 then carries the outcome.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;

    private NoScrollGridView gv_mine_result;
    private NoScrollGridView gv_other_result;
    private ImageView iv_result;
    private UserBean matchUser;
    private String code;
    private long time_mine;
    private long time_other;
    private String shareImage;
    /**
     * Writes shareImage off the main thread; the share button joins it before reading that field.
     */
    private Thread shareImageThread;

    // 参与pk的试题数据集合
    private ArrayList<ExerciseEntity> testsEntitys = new ArrayList<ExerciseEntity>();
    // 自己的作答情况
    private ArrayList<String> resultList_mine = new ArrayList<String>();
    // 对方（别人）的作答情况
    private ArrayList<String> resultList_other = new ArrayList<String>();
    // 0：发起pk，1：接受pk
    private int pkType;

    // 自己的正确题
    private int rightCount_mine = 0;
    // 别人的正确题
    private int rightCount_other = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_result);

        MyApplication.getInstance().addActvity(this);
        // The share library is set up here, before any press of the share button can reach
        // ShareUtils.showShare.
        ShareSDK.initSDK(this);
        setTitle("战果");
        // The share image path is filled in on a separate thread so layout and intent parsing do
        // not wait for it; share does.
        shareImageThread = new Thread() {
            public void run() {
                shareImage = ShareUtils.initImagePath(CompareResultActivity.this);
            }
        };
        shareImageThread.start();

        Intent mIntent = getIntent();
        // Every field comes from extras set by the launching screen; TESTS and the two result
        // lists are read by the same position index, so they must be in matching question order.
        code = mIntent.getStringExtra("CODE");
        pkType = mIntent.getIntExtra("PK_TYPE", 0);
        rightCount_mine = mIntent.getIntExtra("RIGHT_COUNT_MINE", 0);
        rightCount_other = mIntent.getIntExtra("RIGHT_COUNT_OTHER", 0);
        matchUser = (UserBean) mIntent.getSerializableExtra("MATCH_USER");
        resultList_mine = mIntent.getStringArrayListExtra("RESULT_LIST_MINE");
        resultList_other = mIntent.getStringArrayListExtra("RESULT_LIST_OTHER");
        time_mine = mIntent.getLongExtra("TIME_MINE", 0);
        time_other = mIntent.getLongExtra("TIME_OTHER", 0);
        testsEntitys = (ArrayList<ExerciseEntity>) mIntent.getExtras().getSerializable("TESTS");

        hideBtnRight();
        getBtn_Left().setOnClickListener(this);
        // findView runs only after every field above is set, because it reads all of them to fill
        // the views.
        findView();
    }

    private void findView() {
        iv_result = (ImageView) findViewById(R.id.iv_result);
        Button btnContinue = (Button) findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);
        Button btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        RoundedView myHead = (RoundedView) findViewById(R.id.iv_headPortrait_mine);
        RoundedView otherHead = (RoundedView) findViewById(R.id.iv_headPortrait_other);
        TextView tvScore = (TextView) findViewById(R.id.tv_score);
        // Score reads mine then other, so 7 right against 5 gives "7-5".
        tvScore.setText(rightCount_mine + "-" + rightCount_other);
        TextView tvOtherName = (TextView) findViewById(R.id.tv_otherName);
        TextView tvMineTime = (TextView) findViewById(R.id.tv_mine_time);
        tvMineTime.setText("time:" + time_mine + "s");
        TextView tvOtherTime = (TextView) findViewById(R.id.tv_other_time);
        tvOtherTime.setText("time:" + time_other + "s");
        gv_mine_result = (NoScrollGridView) findViewById(R.id.gv_mine_result);
        gv_other_result = (NoScrollGridView) findViewById(R.id.gv_other_result);

        // Right answers decide first, and only an equal count compares time, where the lower time
        // wins. Example: 6-6 with 40s against 52s reaches the last inner branch and shows the win
        // image, while 6-6 with 52s against 40s shows the lost image.
        if (rightCount_mine == rightCount_other) {// 平
            if (time_mine == time_other) {// 平
                iv_result.setImageResource(R.drawable.ic_deuce_bg);
            } else if (time_mine > time_other) {// 输
                iv_result.setImageResource(R.drawable.ic_lost_bg);
            } else {// 赢
                iv_result.setImageResource(R.drawable.ic_win_bg);
            }
        } else if (rightCount_mine > rightCount_other) {// 赢
            iv_result.setImageResource(R.drawable.ic_win_bg);
        } else {// 输
            iv_result.setImageResource(R.drawable.ic_lost_bg);
        }

        // A null or empty avatar path uses the bundled default image instead of going to the image
        // loader.
        if (!"".equals(Constant.userInfo.imagePath) && Constant.userInfo.imagePath != null)
            ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath, myHead);
        else
            myHead.setImageResource(R.drawable.ic_head_default);

        if (!"".equals(matchUser.imagePath) && matchUser.imagePath != null)
            ImageLoader.getInstance().displayImage(matchUser.imagePath, otherHead);
        else
            otherHead.setImageResource(R.drawable.default_other_head);

        // The nickname is shown when present; a null nickname falls back to the user name.
        tvOtherName.setText(matchUser.nickName == null ? matchUser.userName : matchUser.nickName);

        // Both grids get the same question list but each gets its own player's answers, so cell i
        // in either grid is question i.
        GridView_CompareResultAdapter adapter = new GridView_CompareResultAdapter(this, testsEntitys, resultList_mine);
        gv_mine_result.setAdapter(adapter);
        GridView_CompareResultAdapter adapter_other = new GridView_CompareResultAdapter(this, testsEntitys,
                resultList_other);
        gv_other_result.setAdapter(adapter_other);
        // 我的战果，点击item
        gv_mine_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped question with this player's own chosen answer and its index;
                // only the mine grid has an item listener, so tapping the opponent's grid opens
                // nothing.
                Intent intent = new Intent(CompareResultActivity.this, ExerciseInfoActivity.class);
                intent.putExtra("EXERCISE_ENTITY", (Serializable) testsEntitys.get(position));
                intent.putExtra("SELECTED_OPTION", resultList_mine.get(position));
                intent.putExtra("TEST_INDEX", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // 继续PK,两步：1.找到对手，2.选择对手
                if (pkType == 0) {// 如果战果是从我发起的pk
                    // For a match this player started, a new request is built with the current
                    // user name, pkType 0 and empty area and city, and MatchUserTask sends it off
                    // the main thread.
                    String jsonString = null;
                    try {
                        JSONObject valuePairs = new JSONObject();
                        valuePairs.put("username", Constant.userLogin.getUserInfo().getUserName());
                        valuePairs.put("pkType", 0);// 发起pk默认地区选择全国
                        valuePairs.put("area", "");
                        valuePairs.put("city", "");
                        jsonString = valuePairs.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new MatchUserTask().execute(jsonString);
                } else {// 接受pk是从最近pk入口型
                    // For an accepted match the player goes to the recent-match list, and finish
                    // closes this screen so back does not return to it.
                    Intent intent = new Intent(this, MatchingRecentlyActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.btn_share:
                System.out.println("分享的code  =  " + code);
                try {
                    // join blocks the main thread until the background thread has written
                    // shareImage, so showShare never reads it earlier; an interrupt skips the
                    // share and only prints the trace.
                    shareImageThread.join();
                    ShareUtils.showShare(40, code, getResources().getString(R.string.share_title), null, null,
                            shareImage, this, this);
                } catch (UnsupportedEncodingException | InterruptedException e1) {
                    e1.printStackTrace();
                }
                break;
            // The title bar's left button was given this listener in onCreate, so its id lands
            // here and closes the screen.
            case R.id.base_btn_back:
                finish();
                break;
        }
    }

    /**
     * Shows a progress dialog on the main thread, posts the match request in the background,
     * parses each array element into a UserBean, then closes the dialog and acts on the list.
     */
    class MatchUserTask extends AsyncTask<String, Void, Boolean> {
        private List<UserBean> matchUsers;

        MatchUserTask() {
            matchUsers = new ArrayList<UserBean>();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // params[0] is the JSON body built in onClick; the reply must parse as a JSON
                // array of users, and any I/O or parse failure returns false so onPostExecute
                // shows the not-found toast.
                String resultJson = HttpUtils.doPost(Constant.POST_IP + "pk/get/finduser.json", params[0]);
                // 封装匹配好的用户信息类
                JSONArray jsonArray = new JSONArray(resultJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    UserBean bean = JsonUtil.getEntityFromJson(jsonArray.get(i).toString(), UserBean.class);
                    matchUsers.add(bean);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog opened in onPreExecute is closed on success and on failure alike.
            DialogUtil.closeProgressDialog();
            if (result) {
                // Only the first matched user is used. An empty result shows the "no matching
                // data" toast and leaves this screen open.
                if (matchUsers.size() > 0) {
                    // 等待界面
                    Intent intnet = new Intent(CompareResultActivity.this, WaittingActivity.class);
                    intnet.putExtra("MATCH_USER", matchUsers.get(0));
                    startActivity(intnet);
                    // finish closes this result screen once the waiting screen has been started.
                    finish();
                } else {
                    MyToast.showShort(CompareResultActivity.this, "没找到符合条件的数据...");
                }
            } else {
                MyToast.showShort(CompareResultActivity.this, "没找到符合条件的数据...");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(CompareResultActivity.this, "数据加载中...");
            super.onPreExecute();
        }
    }

    /**
     * 分享取消回调
     *
     * @param platform 对应的平台
     * @param action   操作
     */
    @Override
    public void onCancel(Platform platform, int action) {
        // Each share callback only packs its outcome into a Message and hands it to UIHandler with
        // this activity as the callback, so the user-facing work happens in handleMessage; here
        // arg1 3 marks cancel and arg2 keeps the action.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 分享完成回调
     *
     * @param platform 对应的平台
     * @param action   操作
     * @param data     返回的数据
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
        // arg1 1 marks success, which handleMessage turns into an analytics event rather than a
        // toast.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 分享异常回调
     *
     * @param platform 对应的平台
     * @param action   操作
     * @param t        异常信息
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Errors go out as MSG_TOAST with the Throwable itself in obj, so handleMessage can choose
        // its text from the exception type and message.
        t.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_TOAST;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String text = null;
        switch (msg.what) {
            case MSG_TOAST: {
                // Checks run in order: a missing client or an unsupported timeline share both show
                // the client-unavailable text, a message containing the duplicate-publication
                // phrase shows its own text, any other message containing "error" shows the error
                // text, and the rest get the generic failure text. Example: a throwable whose text
                // is "network error" takes the fourth branch.
                if (msg.obj instanceof WechatClientNotExistException) {
                    text = getResources().getString(R.string.wechat_client_inavailable);
                } else if (msg.obj instanceof WechatTimelineNotSupportedException) {
                    text = getResources().getString(R.string.wechat_client_inavailable);
                } else if (msg.obj instanceof Throwable && msg.obj != null && msg.obj.toString() != null && msg.obj.toString().contains("prevent duplicate publication")) {
                    text = getResources().getString(R.string.prevent_duplicate);
                } else if (msg.obj.toString().contains("error")) {
                    text = getResources().getString(R.string.share_failed_error);
                } else {
                    text = getResources().getString(R.string.share_failed);
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_ACTION_CCALLBACK: {

                switch (msg.arg1) {
                    // arg1 values 1 and 3 are the ones onComplete and onCancel set.
                    case 1: {
                        // 成功
                        MobclickAgent.onEvent(this, "PK_GAME_RESULT_SHARE");
                    }
                    break;
                    case 2: {
                        // 失败
                        text = "错误了";
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    }
                    break;
                    case 3: {
                        // 取消
                        text = "取消分享";
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
            break;
            case MSG_CANCEL_NOTIFY: {
                // Cancels the notification whose id is in arg1 when obj holds a
                // NotificationManager.
                NotificationManager nm = (NotificationManager) msg.obj;
                if (nm != null) {
                    nm.cancel(msg.arg1);
                }
            }
            break;
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }
}

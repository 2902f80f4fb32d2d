/*
 * Runs a timed multiple-choice test. onCreate wires the views and starts GetSelfTestTask, and the
 * FightingEntity it loads drives both the countdown and the first question. Each option tap grades
 * the pick, records a JSON entry in CommitList through SortAnswer and appends '1' or '0' to
 * userAnswers. It then shows the next question through initDatas or, on the last one, computes the
 * score and hands everything to SubmitAnswerTask. mPosition is the cursor shared by initDatas,
 * SortAnswer and the upload retry path, so it moves only after the current answer is recorded. The
 * back button, the back key and the time-out dialog all end in finish().
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.CommitResultEntity;
import com.valtetro.goodstudent.middle.bean.FightExerciseEntity;
import com.valtetro.goodstudent.middle.bean.FightingEntity;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.bean.SelfLabelNode;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自测页面
 */
public class SelfTestActivity extends Activity {


    private static final String TAG = "SelfTestActivity";
    /**
     * Exam length as countDown reads it: shown as time/60 and time%60, with the right-hand field
     * lowered once per minute.
     */
    private int time;                                    //试卷答题时间
    /**
     * Grows only on countdown ticks, which come once a minute after the first full minute, so a
     * test finished within its first minute uploads 0.
     */
    private int useTime;                                 //答题用时（分钟）
    private int rankingNumber;
    private String testCode;
    private String url;
    private String examName;
    private boolean IsTrue;                                        //点击选项后判断是否正确
    private String grade;
    private String subject;
    /**
     * Each pick raises one of the two counts; a failed upload lowers the count that the last pick
     * raised.
     */
    private int trueCount = 0, falseCount = 0;
    /**
     * Reloaded from the entity by every initDatas call; it feeds both the score formula and the
     * result screen.
     */
    private float totalScore;                //总分
    private int userScore = 0;                //用户得分
    /**
     * Set once from the question list when the paper loads; it is the divisor in the score formula
     * and the denominator of the "n/total" label.
     */
    private int totalCount = 0;                                    //试卷总题数
    private AlertDialog dialog;
    private String selectOption;                                //点击选项
    private Button leftBtn;                                        //返回
    private FightingEntity fightingEntity;
    private FightExerciseEntity fightExerciseEntity;
    private String answerOptring;                                //答案
    private TextView textView_moldtime, tvTestType, tvTestPosition, tvStem;
    private LinearLayout lvTestOptions;
    private List<OptionBean> options = new ArrayList<OptionBean>();
    /**
     * One JSON record per answered question, indexed by question position, so it stays in step
     * with mPosition.
     */
    private JSONArray CommitList;
    /**
     * Zero-based index of the question on screen; it is not advanced past the last question, which
     * lets a failed upload redisplay that same question.
     */
    private int mPosition = 0;
    /**
     * One character per answered question, '1' for right and '0' for wrong, in question order; its
     * length is mPosition after a question is shown and mPosition + 1 after it is answered.
     */
    private String userAnswers = "";
    /**
     * Holds the same count as totalCount, refreshed in initDatas; only this one is passed to the
     * result screen.
     */
    private int totalQuestion;
    private int reportId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_test);
        // Registers this screen in the application's fighting-activity list; onDestroy removes it
        // again.
        MyApplication.getInstance().addFightingActvity(this);
        initView();

    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeActvity(this);
        super.onDestroy();
    }

    private void initView() {
        Intent intent = getIntent();
        testCode = intent.getStringExtra("testCode");
        System.out.println("code====" + testCode);
        // The code comes from the launching Intent; if the extra is absent, string concatenation
        // puts the text "null" into the URL.
        url = Constant.FIGHT_IP + "test/getTest?testCode=" + testCode;


        // The stored default codes are turned into display names here and later sent as
        // subjectName and gradeName with the result.
        String gradeCode = PreferenceUtils.getPrefString(this,
                "default_grade_code", "");
        String subjectCode = PreferenceUtils.getPrefString(this,
                "default_subject_code", "");
        subject = Stage_Grade_Service.getInstance().getSubjectName(subjectCode);
        grade = Stage_Grade_Service.getInstance().getGradeName(gradeCode);

        leftBtn = (Button) findViewById(R.id.button_type_back);
        textView_moldtime = (TextView) findViewById(R.id.textView_moldtime);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button asks the same question as the hardware back key.
                showDialog("确定放弃本次测试吗", "取消", "确定");
            }
        });
        tvTestType = (TextView) findViewById(R.id.tv_test_type);
        tvTestPosition = (TextView) findViewById(R.id.tv_test_position);
        tvStem = (TextView) findViewById(R.id.tv_stem);
        lvTestOptions = (LinearLayout) findViewById(R.id.ll_options);
        CommitList = new JSONArray();


        getData_Tests();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first key-down of a press opens the dialog, so holding the key does not stack
        // several dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showDialog("确定放弃本次测试吗", "取消", "确定");
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    //弹出对话框
    private void showDialog(String content, String cancel, String confirm) {

        View view = View.inflate(this, R.layout.dialog_two_button, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(content);
        Button btnLeft = (Button) view.findViewById(R.id.btn_cannel);
        btnLeft.setText(cancel);
        Button btnRight = (Button) view.findViewById(R.id.btn_confirm);
        btnRight.setText(confirm);
        tvContent.setText(content);
        // The field is replaced on every call; showTimeOutDialog dismisses whichever dialog is
        // stored here.
        dialog = new AlertDialog.Builder(this).create();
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
                        dialog.dismiss();
                        finish();
                    }
                });
        // The custom layout is placed into the dialog's window after show(), and it is what the
        // dialog displays.
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    /**
     * This puts one answer record in CommitList at the question's place, so that a question asked
     * again after a failed upload replaces its record: isRight, a 1-based serialNumber, the
     * question's knowledges, and produces. produces joins the first two characters of each
     * non-null typeName with '@', so nodes "ABxx", "CDyy" give "AB@CD".
     */
    protected void SortAnswer(boolean isTrue) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (isTrue == true) {
                jsonObject.put("isRight", true);
            } else {
                jsonObject.put("isRight", false);
            }
            // serialNumber is 1-based and sent as a string, e.g. "3" for mPosition 2.
            jsonObject.put("serialNumber", "" + (mPosition + 1));
            List<String> knowledges = this.fightExerciseEntity.getKnowledges();
            JSONArray arrays = new JSONArray();
            // A null knowledge list still yields an empty "knowledges" array.
            if (knowledges != null) {
                for (int i = 0; i < knowledges.size(); i++) {
                    arrays.put(knowledges.get(i));
                }
            }

            jsonObject.put("knowledges", arrays);
            String produces = "";
            List<SelfLabelNode> nodes = this.fightExerciseEntity.getSelfLabelNodes();
            for (int i = 0; i < nodes.size(); i++) {
                SelfLabelNode selfLabelNode = nodes.get(i);
                String typeName = selfLabelNode.getTypeName();
                if (typeName != null) {
                    String substring = typeName.substring(0, 2);

                    if (i < nodes.size() - 1) {
                        produces = produces + substring + "@";
                    } else {
                        produces = produces + substring;
                    }

                }
            }
            jsonObject.put("produces", produces);
            // Recording at mPosition rather than appending keeps one record per question; in
            // normal order the index equals the current length, so the array just grows by one.
            CommitList.put(mPosition, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts a JSON body holding a single fixed testCode field; the URL built in initView carries
     * the code from the Intent.
     */
    private void getData_Tests() {

        JSONObject valuePairs = new JSONObject();
        //testCode
        try {
            valuePairs.put("testCode", "8a2a74685466cd300154750e1ce700f1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonParam = valuePairs.toString();
        new GetSelfTestTask().execute(jsonParam);
    }

    /**
     * Loads the paper in the background. fightingEntity is written off the main thread in
     * doInBackground and read only in onPostExecute.
     */
    class GetSelfTestTask extends AsyncTask<String, Void, Boolean> {
        private String exerciseJson;

        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(SelfTestActivity.this, "数据加载中... ");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String jsonParam = params[0];
            boolean result = false;
            try {

                // Only an IOException marks the load as failed; the parsed entity is not checked
                // here.
                exerciseJson = HttpUtils.doPost(url, jsonParam);
                System.out.println("试题内容====" + exerciseJson);
                fightingEntity = JsonUtil.getEntityFromJson(exerciseJson,
                        FightingEntity.class);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DialogUtil.closeProgressDialog();
            // Any exception while starting the test finishes the activity. One example is an empty
            // question list: initDatas then reads index 0 and throws.
            if (result) {
                try {
                    // The clock starts before the first question is drawn. If drawing then fails,
                    // the finishing activity stops the clock at its next tick through its
                    // isFinishing check.
                    time = fightingEntity.getExamTime();                                            //答题时间

                    //试卷倒计时
                    countDown(time);
                    //试题总数
                    totalCount = fightingEntity.getQuestions().size();
                    // mPosition is still 0 here, so the first question is shown.
                    initDatas(fightingEntity, mPosition);

                } catch (Exception e) {
                    finish();
                }


            } else {
                // On failure only a toast appears; no question or clock is set up.
                MyToast.show(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * @param testCode       答题code
     * @param userUniqueId   用户唯一标识
     * @param userScore      用户答题分数
     * @param time           答题用时
     * @param totalScore     试卷总分数
     * @param examName       试卷名
     * @param CommitList     自助刷题答案
     */
    private void uploadExerciseResult(String testCode, String userUniqueId, int userScore, int time, Float totalScore,
                                      String examName, JSONArray CommitList) {
        // time receives useTime in minutes; subjectName and gradeName come from the fields filled
        // in initView.
        JSONObject valuePairs = new JSONObject();
        //用户所选年级和科目
        String jsonParam = null;
        try {
            valuePairs.put("testCode", testCode);
            valuePairs.put("userUniqueId", userUniqueId);
            valuePairs.put("userScore", userScore);
            valuePairs.put("subjectName", subject);
            valuePairs.put("gradeName", grade);
            valuePairs.put("time", time);
            valuePairs.put("totalScore", totalScore);
            valuePairs.put("testTitle", examName);
            valuePairs.put("answers", CommitList);
            jsonParam = valuePairs.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is always started; if building the body threw, the parameter passed on is
        // null.
        new SubmitAnswerTask().execute(jsonParam);

    }


    /**
     * This posts the result, then passes the scores and report data on to CompleteTestActivity. On
     * failure (no connection, or a reply that is not a result) it shows a toast and the user stays
     * on the last question, which is asked again.
     */
    class SubmitAnswerTask extends AsyncTask<String, Void, Boolean> {

        private Intent intent;
        private String commitResults;
        private CommitResultEntity commitResult;

        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(SelfTestActivity.this, "数据上传中... ");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String jsonParam = params[0];
            boolean result = false;
            try {
                System.out.println("上传的答案======" + jsonParam);
                commitResults = HttpUtils.doPost(Constant.FIGHT_IP + "report/submit", jsonParam);
                System.out.println(commitResults + "返回的结果");
                commitResult = JsonUtil.getEntityFromJson(commitResults, CommitResultEntity.class);
                // Success needs both a reply and a non-null parsed CommitResultEntity.
                result = commitResult != null;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DialogUtil.closeProgressDialog();
            if (result) {
                MyToast.show(getApplicationContext(), "正在提交答案", Toast.LENGTH_SHORT);
                reportId = commitResult.getReportId();
                rankingNumber = commitResult.getRankingNumber();

                intent = new Intent(getApplicationContext(), CompleteTestActivity.class);
                // totalScore travels as a float extra and the other counts as ints; userAnswers
                // carries the per-question right/wrong string.
                intent.putExtra("totalScore", totalScore);
                intent.putExtra("reportId", reportId);
                intent.putExtra("rankingNumber", rankingNumber);
                intent.putExtra("testCode", testCode);
                intent.putExtra("userScore", userScore);
                intent.putExtra("totalQuestion", totalQuestion);
                intent.putExtra("falseCount", falseCount);
                intent.putExtra("userAnswers", userAnswers);
                intent.putExtra("examName", examName);
                startActivity(intent);
                // Called after startActivity, so the result screen is already launched when the
                // fighting-activity list is cleared.
                MyApplication.getInstance().removeAllFightingActvity();
            } else {
                MyToast.show(getApplicationContext(), "答案提交失败，请检查网络设置", Toast.LENGTH_SHORT);
                // The last answer is taken back and its question asked again, so that a new pick
                // submits again.
                if (IsTrue) {
                    trueCount--;
                } else {
                    falseCount--;
                }
                // At the last question userAnswers has mPosition + 1 characters, so this drops
                // only the last one. For example, with five questions "10110" becomes "1011".
                userAnswers = userAnswers.substring(0, mPosition);
                // Redrawing inflates new, enabled option rows for the same question; the tap then
                // rewrites CommitList at the same index and submits again.
                initDatas(fightingEntity, mPosition);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * The question is taken from the fightingEntity field at position index; the header, total
     * score and answer key are refreshed on every call.
     */
    private void initDatas(FightingEntity testsEntity, int index) {


        examName = fightingEntity.getExamName();
        tvTestType.setText(examName);
        // Builds a label such as "3/10" where only the current number is colored, since the span
        // covers result.length() characters.
        String result = "" + (mPosition + 1);
        SpannableString spannableString = new SpannableString(result + "/"
                + totalCount);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#1794D7")), 0,
                result.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTestPosition.setText(spannableString);
        //试卷总分数
        totalScore = fightingEntity.getTotalScore();
        //试题+题干
        fightExerciseEntity = fightingEntity.getQuestions().get(index);
        Log.i(TAG, "当前题的Code==" + fightExerciseEntity.getCode());
        totalQuestion = fightingEntity.getQuestions().size();
        //答案
        answerOptring = fightExerciseEntity.getAnswer();

        new TextViewUtil(SelfTestActivity.this, tvStem, StringUtil
                .trim(fightExerciseEntity.getStem()))
                .initData();
        //判断选项框是否有其它的View
        if (!options.isEmpty()) {
            options.clear();
        }
        if (lvTestOptions.getChildCount() != 0) {
            lvTestOptions.removeAllViews();
        }
        try {

            // The options field is a JSON array of objects with optionKey and optionValue. If
            // parsing stops partway, the options read so far are still shown.
            JSONArray jsonArray = new JSONArray(StringUtil
                    .trim(fightExerciseEntity.getOption()));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                OptionBean optionBean = new OptionBean();
                optionBean.setOptionKey(object.getString("optionKey"));
                optionBean.setOptionValue(object.getString("optionValue"));
                options.add(optionBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        fillOptions(options);
    }

    //设置答案框
    private void fillOptions(final List<OptionBean> options) {
        // One inflated row per option, tagged with its index so the click handler can find its
        // OptionBean.
        for (int i = 0; i < options.size(); i++) {
            final View view = View.inflate(getApplicationContext(),
                    R.layout.item_option, null);
            final TextView tvOptionKey = (TextView) view
                    .findViewById(R.id.btn_option);
            final TextView tvOptionValue = (TextView) view
                    .findViewById(R.id.tv_option);
            tvOptionKey.setText(options.get(i).getOptionKey());
            tvOptionValue.setText(options.get(i).getOptionValue());
            new TextViewUtil(getBaseContext(), tvOptionValue, StringUtil
                    .trim(options.get(i).getOptionValue())).initData();
            view.setEnabled(true);
            view.setFocusable(true);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every row is disabled on the first tap, so a second tap cannot grade the
                    // question twice. On the last question the rows stay disabled while the upload
                    // runs.
                    for (int i = 0; i < lvTestOptions.getChildCount(); i++) {

                        lvTestOptions.getChildAt(i).setFocusable(false);
                        lvTestOptions.getChildAt(i).setEnabled(false);
                    }
                    int currentPosition = (Integer) view.getTag();
                    selectOption = options.get(currentPosition).getOptionKey();
                    if (selectOption.equals(answerOptring)) {
                        IsTrue = true;
                        trueCount++;
                        userAnswers += "1";
                    } else {
                        falseCount++;
                        IsTrue = false;
                        userAnswers += "0";
                    }
                    SortAnswer(IsTrue);
                    // Moves on while another question remains; on the last one mPosition stays put
                    // and the result is uploaded instead.
                    if (mPosition + 1 < fightingEntity.getQuestions().size()) {
                        mPosition++;
                        initDatas(fightingEntity, mPosition);
                    } else {
                        // The score is integer-truncated. For example, a total of 100 with 3 right
                        // out of 7 gives 300 / 7 = 42.857, so 42.
                        userScore = (int) ((totalScore * trueCount) / totalCount);
                        // 获取用户信息
                        String userUniqueId = Constant.userInfo.code;

                        uploadExerciseResult(testCode, userUniqueId, userScore,
                                useTime, totalScore, examName, CommitList);
                    }

                }
            });

            view.setPadding(15, 15, 15, 15);
            lvTestOptions.setPadding(10, 10, 10, 10);
            lvTestOptions.addView(view);
        }
    }


    //倒计时
    private void countDown(final int time) {
        // The Handler is created during onPostExecute on the main thread, so the ticks run there
        // and can update the label directly.
        final Handler mHandler = new Handler();
        // The initial label zero-pads the right-hand field. For example, time 65 shows "01:05" and
        // time 75 shows "01:15".
        if (time % 60 < 10) {

            textView_moldtime.setText("0" + time / 60 + ":0" + time % 60);
        } else {

            textView_moldtime.setText("0" + time / 60 + ":" + time % 60);
        }
        // The first tick comes one minute after start, and each tick lowers the right-hand field
        // by one, from 00 to 59 of the hour below. For example, time 125 shows 02:05, then 02:04 a
        // minute later, and 02:00 is followed by 01:59. At 00:00 the clock ends with the prompt.
        mHandler.postDelayed(new Runnable() {
            // hour and mine are the runnable's own copies, counted down across ticks; time itself
            // is not changed.
            int hour = time / 60;
            int mine = time - hour * 60;

            @Override
            public void run() {
                // A submitted or abandoned test stops its clock, so no time-out prompt comes later.
                if (isFinishing()) {
                    return;
                }
                // Each tick also counts one minute of use for the upload.
                useTime++;
                mine--;
                if (mine == -1) {
                    mine = 59;
                    hour--;
                }
                // The clock ends only when both fields reach zero. A zero right-hand field with a
                // nonzero hour, such as 01:00, is displayed and the clock goes on.
                if (mine == 0) {
                    if (hour == 0 && mine == 0) {
                        // No further tick is posted after time-out, and the prompt is shown
                        // instead.
                        mHandler.removeCallbacks(this);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showTimeOutDialog("您未在规定时间内做完试卷，确定返回试卷列表页面！", "确定");
                            }
                        });
                        return;
                    }

                }
                if (mine < 10) {
                    textView_moldtime.setText("0" + hour + ":0" + mine);
                } else {
                    textView_moldtime.setText("0" + hour + ":" + mine);
                }
                // Reschedules itself one minute later; the isFinishing check above ends the chain
                // once the activity closes.
                mHandler.postDelayed(this, 1000 * 60);
            }

        }, 1000 * 60);

    }


    private void showTimeOutDialog(String content, String confirm) {
        // The "give up?" dialog is closed first, so only the time-out prompt remains.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = View.inflate(this,
                R.layout.dialog_one_button, null);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(content);
        Button btnRight = (Button) view.findViewById(R.id.btn_dialog_return);
        btnRight.setText(confirm);

        // This local dialog shadows the field, so the delayed runnable below works on the time-out
        // prompt and not on the stored one.
        final AlertDialog dialog = new AlertDialog.Builder(SelfTestActivity.this)
                .create();
        view.findViewById(R.id.btn_dialog_return).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();
        dialog.getWindow().setContentView(view);

        // The label is forced to "00:00", since the last tick returned before redrawing it.
        textView_moldtime.setText("00:00");

        // Fifteen seconds later the activity finishes either way: a still-showing prompt is
        // dismissed first, and otherwise finish() is called directly.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    finish();
                } else if (dialog.isShowing() && SelfTestActivity.this != null) {
                    return;
                } else {
                    finish();
                }
            }
        }, 15 * 1000);

    }

}

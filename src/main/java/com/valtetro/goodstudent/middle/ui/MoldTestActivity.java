/*
 * Runs a timed multiple-choice exam. The exam code from the launching intent drives a background
 * GET whose JSON becomes a TestpaperBean, after which initData shows the questions one at a time
 * through OptionsAdapter and starts a minute countdown. Next records each pick and whether it was
 * right into the parallel keyList and booleans lists, indexed by question. recordData pads those
 * lists to one entry per question and switches to a review mode, where a numbered grid lets the
 * user revisit questions without changing them. Hand-in or the submit button serializes the lists
 * with userProblem and posts them through SubmitAsync, which opens the result screen when the
 * reply reports success.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.bean.QuestionsBean;
import com.valtetro.goodstudent.middle.bean.TestpaperBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.ListViewUtility;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开始做题(1)
 */
public class MoldTestActivity extends BaseActivity implements View.OnClickListener{
    private TextView textView_mold_stem,textView_mold_paper,textView_mold_option,textView_mold_time;
    private Button button_mold_back,button_mold_history,button_mold_hand_in,button_next_question;
    private RelativeLayout relativeLayout_mold;
    private GridView gridView_mold_option;
    private TestpaperBean testpaperBean;
    private List<OptionBean> options;
    private OptionsAdapter adapter;
    private ListView listView_moldtest_activity;
    /**
     * Zero-based index of the question on screen; it starts at 0, Next advances it, a grid tap
     * sets it, and recordData resets it to 0.
     */
    private int location;
    /**
     * selectOption holds the key picked for the current question: null before the first pick, and
     * the literal string "null" once Next has stored a real pick, so both mean no answer.
     */
    private String examName,examCode,subject,grade,bookType,selectOption;
    /**
     * Set by recordData to mark review mode: Next no longer re-enables the option list, and
     * OptionsAdapter shows stored answers instead of live picks.
     */
    private boolean flag=false;
    /**
     * keyList and booleans grow together, one entry per question in order: keyList holds the
     * chosen key or "null", and booleans holds whether that key matched the answer. userProblem,
     * GridViewAdapter and review-mode OptionsAdapter all read them by question index.
     */
    private List<String> keyList=new ArrayList<>();
    private List<Boolean> booleans=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mold_test);
        initView();
    }

    /**
     * Reads the exam metadata from the intent, wires the buttons and starts the paper download;
     * the rest of the screen is built in initData once the download returns.
     */
    private void initView() {
        testpaperBean=new TestpaperBean();
        grade=getIntent().getStringExtra("grade");
        subject=getIntent().getStringExtra("subject");
        examName=getIntent().getStringExtra("examName");
        examCode=getIntent().getStringExtra("examCode");
        bookType=getIntent().getStringExtra("bookType");
        findViewById(R.id.fl_title).setVisibility(View.GONE);
        findViewById(R.id.button_mold_submit).setOnClickListener(this);
        button_mold_back= (Button) findViewById(R.id.button_mold_back);
        button_mold_history= (Button) findViewById(R.id.button_mold_history);
        button_mold_hand_in= (Button) findViewById(R.id.button_mold_hand_in);
        textView_mold_time= (TextView) findViewById(R.id.textView_mold_time);
        button_next_question= (Button) findViewById(R.id.button_next_question);
        textView_mold_option= (TextView) findViewById(R.id.textView_mold_option);
        textView_mold_stem= (TextView) findViewById(R.id.textView_mold_stem);
        textView_mold_paper= (TextView) findViewById(R.id.textView_mold_paper);
        gridView_mold_option= (GridView) findViewById(R.id.gridView_mold_option);
        relativeLayout_mold= (RelativeLayout) findViewById(R.id.relativeLayout_mold);
        listView_moldtest_activity= (ListView) findViewById(R.id.listView_moldtest_option);
        textView_mold_paper.setText(examName);
        button_mold_back.setOnClickListener(this);
        button_mold_hand_in.setOnClickListener(this);
        button_mold_history.setOnClickListener(this);
        button_next_question.setOnClickListener(this);
        // The paper arrives asynchronously, so testpaperBean stays an empty bean until
        // TestPaperTask replaces it.
        new TestPaperTask().execute(examCode);
    }

    /**
     * Called once with the parsed paper. It starts the clock and shows question 0; the counter
     * reads "1/N" because location is still 0. It then builds the option list and the question
     * grid.
     */
    private void initData(TestpaperBean testBean) {
        countDown(testBean);
        new TextViewUtil(this, textView_mold_stem, StringUtil.trim(testBean.getQuestions().get(0).getStem())).initData();
        textView_mold_option.setText(location+1+"/"+testBean.getQuestions().size());
        options=getOptionList(StringUtil.trim(testBean.getQuestions().get(0).getOption()),location);
        // The adapter keeps this same list object, so later code refills options with clear and
        // addAll instead of assigning a new list; a new list would leave notifyDataSetChanged
        // redrawing stale rows.
        adapter = new OptionsAdapter(this, options);
        // The grid is used only in review mode and stays disabled until recordData enables it.
        gridView_mold_option.setEnabled(false);
        listView_moldtest_activity.setEnabled(true);
        listView_moldtest_activity.setAdapter(adapter);
        ListViewUtility.setListViewHeightBasedOnChildren(listView_moldtest_activity);
        adapter.notifyDataSetChanged();
        listView_moldtest_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A pick stores the key, highlights it and locks the list, so each question takes
                // one answer; Next unlocks the list for the following question.
                selectOption=options.get(position).getOptionKey();
                adapter.setRightOption(selectOption);
                listView_moldtest_activity.setEnabled(false);
            }
        });
        initGridView();
    }

    /**
     * Builds one numbered cell per question, labelled "1" to N. Tapping a cell leaves the grid and
     * shows that question with both lists disabled, so the stored answer can be seen but not
     * changed.
     */
    private void initGridView() {
        List<String> index=new ArrayList<>();
        for(int i=0;i<testpaperBean.getQuestions().size();i++){
            index.add(""+(i+1));
        }
        GridViewAdapter mAdapter=new GridViewAdapter(index);
        gridView_mold_option.setAdapter(mAdapter);
        gridView_mold_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridView_mold_option.setVisibility(View.GONE);
                button_mold_hand_in.setVisibility(View.GONE);
                button_next_question.setVisibility(View.VISIBLE);
                textView_mold_stem.setVisibility(View.VISIBLE);
                listView_moldtest_activity.setVisibility(View.VISIBLE);
                textView_mold_option.setVisibility(View.VISIBLE);
                gridView_mold_option.setEnabled(false);
                listView_moldtest_activity.setEnabled(false);
                // location drives OptionsAdapter's review highlight, which compares each key with
                // keyList.get(location), so it must be set before notifyDataSetChanged.
                location=position;
                options.clear();
                options.addAll(getOptionList(StringUtil.trim(testpaperBean.getQuestions().get(location).getOption()),location));
                adapter.notifyDataSetChanged();
                textView_mold_option.setText(location+1+"/"+testpaperBean.getQuestions().size());
                new TextViewUtil(MoldTestActivity.this, textView_mold_stem, StringUtil.trim(testpaperBean.getQuestions().get(location).getStem())).initData();
            }
        });
    }

                /**
                 * 将JSON 格式的选项解析成选项列表，解析失败时返回空列表
                 */
                private List<OptionBean> getOptionList(String testBean,int index) {
                    // Expects a JSON array of objects with optionKey and optionValue; for example
                    // [{"optionKey":"A","optionValue":"3"}] yields one bean with key A. On failure
                    // the list is replaced, so options parsed before the bad element are dropped
                    // too.
                    List<OptionBean> opBean=new ArrayList<>();
                    try {
                        JSONArray jsonArray=new JSONArray(testBean);
                        for(int i =0;i<jsonArray.length();i++){
                            JSONObject object= (JSONObject) jsonArray.get(i);
                            OptionBean optionBean=new OptionBean();
                            optionBean.setOptionKey(object.getString("optionKey"));
                            optionBean.setOptionValue(object.getString("optionValue"));
                            opBean.add(optionBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        opBean=new ArrayList<>();
                    }
                    return opBean;
                }

                /**
                 * Serializes the attempt for submission. It combines the user fields from
                 * Constant.userInfo, the exam fields from the intent and a fixed userTotalTime of
                 * "30" with one results entry per question: code, score from getScores, pageId,
                 * myAnswer and right. keyList and booleans must already hold an entry for every
                 * question; any exception inside, an out-of-range index included, makes the method
                 * return null.
                 */
                private String userProblem() {
                    String s;
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("userName", Constant.userInfo.userName);
                        jsonObject.put("mobile",Constant.userInfo.mobile);
                        jsonObject.put("examName",examName);
                        jsonObject.put("examCode",examCode);
                        jsonObject.put("grade",grade);
                        jsonObject.put("subject",subject);
                        jsonObject.put("bookType",bookType);
                        jsonObject.put("userTotalTime","30");
                        JSONArray jsonArray=new JSONArray();
                        for(int i=0;i<testpaperBean.getQuestions().size();i++){
                            JSONObject json=new JSONObject();
                            json.put("questionCode",testpaperBean.getQuestions().get(i).getCode());
                            json.put("getscore",testpaperBean.getScores().get(i));
                            // pageId is the 1-based question number, matching the grid labels.
                            json.put("pageId",i + 1);
                            json.put("myAnswer",keyList.get(i));
                            json.put("right",booleans.get(i));
                            jsonArray.put(i,json);
                        }
                        jsonObject.put("results",jsonArray);
                        s=jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        s=null;
                    }
                    return s;
                }

                @Override
                public void onClick(View v) {
                    switch (v.getId()){
                        case R.id.button_mold_back:
                            finish();
                            break;
                        case R.id.button_next_question:
                            // Correctness is judged for the current question before location moves
                            // on. An unanswered question is scored false: selectOption is then
                            // null before the first pick or the string "null" afterwards, and
                            // neither is a chosen key.
                            if(selectOption!=null){
                                if(selectOption.equals(testpaperBean.getQuestions().get(location).getAnswer()))
                                    booleans.add(true);
                                else
                                    booleans.add(false);
                            }else{
                                booleans.add(false);
                            }
                            location++;
                            // Stores the pick at the same index as its score, then resets
                            // selectOption to "null" so the next question starts unanswered; a
                            // null selectOption is stored as "null" too. Example: picking B on
                            // question 1 and skipping question 2 leaves keyList as [B, null].
                            if(selectOption!=null){
                                if(selectOption.equals("null")){
                                    keyList.add(selectOption);
                                }else if(!selectOption.equals("null")){
                                    keyList.add(selectOption);
                                    selectOption="null";
                                }
                            }else{
                                keyList.add("null");
                            }
                            // Past the last question Next is disabled; the lists now hold one
                            // entry per question, so recordData adds none.
                            if(location<testpaperBean.getQuestions().size()){
                                // In review mode the option list stays locked.
                                if(!flag)
                                    listView_moldtest_activity.setEnabled(true);
                                options.clear();
                                options.addAll(getOptionList(StringUtil.trim(testpaperBean.getQuestions().get(location).getOption()),location));
                                adapter.notifyDataSetChanged();
                                new TextViewUtil(this, textView_mold_stem, StringUtil.trim(testpaperBean.getQuestions().get(location).getStem())).initData();
                                textView_mold_option.setText(location + 1 + "/" + testpaperBean.getQuestions().size());
                            }else{
                                button_next_question.setEnabled(false);
                            }
                            break;
                        case R.id.button_mold_hand_in:
                            // recordData is what shows hand-in and pads keyList and booleans,
                            // which userProblem indexes for every question.
                            String params=userProblem();
                            new SubmitAsync().execute(params);
                            break;
                        case R.id.button_mold_history:
                            // Confirming switches to review mode through recordData; cancelling
                            // leaves the exam as it is.
                            showDialog("查看做题历史后将不能修改答案,确认查看?","取消","确定");
                            break;
                        case R.id.button_mold_submit:
                            // recordData runs first so the lists cover every question before
                            // userProblem reads them.
                            recordData();
                            String param=userProblem();
                            new SubmitAsync().execute(param);
                            break;
                    }
                }

                /**
                 * 记录数据
                 */
                private void recordData() {
                    // Completes the answer lists and switches to review mode. With 10 questions at
                    // location 3 (three already recorded by Next), the current pick makes four
                    // entries, and the loop, i from 1 to 6, adds six "null"/false pairs, giving
                    // ten. When location already equals the question count, nothing is added.
                    flag=true;
                    if(location<testpaperBean.getQuestions().size()){
                        if(selectOption!=null){
                            keyList.add(selectOption);
                            if(selectOption.equals(testpaperBean.getQuestions().get(location).getAnswer())){
                                booleans.add(true);
                            }else{
                                booleans.add(false);
                            }
                        }else{
                            keyList.add("null");
                            booleans.add(false);
                        }
                        for(int i=1;i<testpaperBean.getQuestions().size()-location;i++){
                            keyList.add("null");
                            booleans.add(false);
                        }
                    }
                    // Resetting location to 0 makes review start from question 1, and setFlag
                    // switches OptionsAdapter to showing keyList.
                    location=0;
                    adapter.setFlag(flag);
                    // Swaps the screen to review: the grid and hand-in appear, while the question
                    // view, option list and Next are hidden.
                    gridView_mold_option.setEnabled(true);
                    button_next_question.setEnabled(true);
                    textView_mold_stem.setVisibility(View.GONE);
                    listView_moldtest_activity.setEnabled(false);
                    textView_mold_option.setVisibility(View.GONE);
                    button_mold_hand_in.setVisibility(View.VISIBLE);
                    gridView_mold_option.setVisibility(View.VISIBLE);
                    button_next_question.setVisibility(View.INVISIBLE);
                    listView_moldtest_activity.setVisibility(View.GONE);
                }

                /**
                 * 显示对话框
                 */
                private void showDialog(String content,String leftStr,String rightStr){
                    // Inflates a two-button layout and sets it on the dialog window after show, so
                    // it replaces the dialog's default content.
                    View view=View.inflate(this,R.layout.dialog_two_button,null);
                    Button btnLeft= (Button) view.findViewById(R.id.btn_cannel);
                    Button btnRight= (Button) view.findViewById(R.id.btn_confirm);
                    TextView tvContent= (TextView) view.findViewById(R.id.tv_content);
                    tvContent.setText(content);
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The right button confirms and runs recordData.
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            recordData();
                        }
                    });
                    dialog.show();
                    dialog.getWindow().setContentView(view);
                }


                /**
                 * 倒计时
                 */
                private void countDown(final TestpaperBean bean){
                    // examTime is split into hours and minutes for display and the clock ticks
                    // every 60 seconds, so it is treated as minutes. Example: 90 shows "01:30",
                    // and the first tick a minute later shows "01:29".
                    final Handler mHandler = new Handler();
                    if(bean.getExamTime()%60<10){
                        textView_mold_time.setText("0" + bean.getExamTime() / 60 + ":0" + bean.getExamTime() % 60);
                    }else{
                        textView_mold_time.setText("0" + bean.getExamTime() / 60 + ":" + bean.getExamTime() % 60);
                    }
                    mHandler.postDelayed(
                            new Runnable() {
                                // Starts from the hours and minutes shown; a whole hour borrows
                                // on the first tick, as SelfTestActivity does.
                                int hour=bean.getExamTime()/60;
                                int mine=bean.getExamTime()%60;
                                @Override
                                public void run() {
                                    // A left or submitted exam stops its clock.
                                    if(isFinishing())
                                        return;
                                    // Decrements first, then borrows an hour when minutes drop
                                    // below zero: from 60 (hour 1, mine 0) the first tick gives
                                    // hour 0, mine 59, shown as "00:59".
                                    mine--;
                                    if(mine==-1){
                                        mine=59;
                                        hour--;
                                    }
                                    if(mine<10)
                                        textView_mold_time.setText("0"+hour+":0"+mine);
                                    else
                                        textView_mold_time.setText("0"+hour+":"+mine);
                                    // The next tick is posted before the end check so that
                                    // removeCallbacks below can cancel it; in the reverse order
                                    // the clock would keep ticking after zero.
                                    mHandler.postDelayed(this, 60000);
                                    // At mine 0 with hours left, setting mine to 60 and taking an
                                    // hour makes the next tick show 59 minutes: "01:00" becomes
                                    // hour 0, mine 60, then "00:59". At "00:00" every control is
                                    // disabled and relativeLayout_mold is shown.
                                    if(mine==0){
                                        if(hour==0&&mine==0){
                                            mHandler.removeCallbacks(this);
                                            button_mold_back.setEnabled(false);
                                            button_mold_hand_in.setEnabled(false);
                                            button_mold_history.setEnabled(false);
                                            button_next_question.setEnabled(false);
                                            listView_moldtest_activity.setEnabled(false);
                                            relativeLayout_mold.setVisibility(View.VISIBLE);
                                        }
                                        mine=60;
                                        hour--;
                                    }
                                }
                            },60000);

                }

                /**
                 * Numbers each question for review and colours a cell as answered when keyList
                 * holds a key for it rather than "null". It reads keyList by position, so it
                 * relies on recordData having filled one entry per question before the grid is
                 * shown.
                 */
                class GridViewAdapter extends BaseAdapter {
                    private List<String> list;
                    public GridViewAdapter(List<String> list) {
                        this.list = list;
                    }
                    @Override
                    public int getCount() {
                        return list.size();
                    }
                    @Override
                    public Object getItem(int position) {
                        return list.get(position);
                    }
                    @Override
                    public long getItemId(int position) {
                        return position;
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ViewHolder holder ;
                        if (convertView == null) {
                            holder = new ViewHolder();
                            convertView = LayoutInflater.from(MoldTestActivity.this)
                                    .inflate(R.layout.item_options, parent, false);
                            holder.tvKey = (TextView) convertView.findViewById(R.id.textView_options);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }
                        holder.tvKey.setText(list.get(position));
                        if(!keyList.get(position).equals("null")){
                            holder.tvKey.setTextColor(getResources().getColor(R.color.white));
                            holder.tvKey.setBackgroundResource(R.drawable.ic_option_pressed);
                        }else{
                            holder.tvKey.setTextColor(getResources().getColor(R.color.tv_hasAccount));
                            holder.tvKey.setBackgroundResource(R.drawable.ic_option_normal);
                        }
                        return convertView;
                    }
                    public class ViewHolder {
                        public TextView tvKey;
                    }
                }

                /**
                 * 获得试卷信息
                 */
                private class TestPaperTask extends AsyncTask<String, Void, Boolean> {

                    /**
                     * Raw response body, stored by doInBackground and parsed on the main thread in
                     * onPostExecute.
                     */
                    String testData;

                    @Override
                    protected void onPreExecute() {
                        DialogUtil.showProgressDialog(MoldTestActivity.this, "数据加载中...");
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(String... params) {
                        // Always reports true, so success is decided in onPostExecute by whether
                        // the JSON parses into a bean.
                        testData = HttpUtil.doGet(Constant.POST_IP + "examinationdetail/get/exam/" + params[0]);
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            // The bean replaces the empty placeholder from initView; initGridView,
                            // userProblem and the click handlers all read this field.
                            testpaperBean= JsonUtil.getEntityFromJson(testData, TestpaperBean.class);
                            DialogUtil.closeProgressDialog();
                            if(testpaperBean!=null){
                                initData(testpaperBean);
                            }else{
                                // Without a paper there are no questions to step through,
                                // review or hand in, so those buttons are disabled, the time-out
                                // submit among them.
                                button_next_question.setEnabled(false);
                                button_mold_history.setEnabled(false);
                                button_mold_hand_in.setEnabled(false);
                                findViewById(R.id.button_mold_submit).setEnabled(false);
                                MyToast.show(MoldTestActivity.this,"获取数据失败",2000);
                            }
                        }
                        super.onPostExecute(result);
                    }
                }

                /**
                 * Posts the JSON from userProblem and keeps the reply text in userInfo;
                 * doInBackground returns false only when doPost throws.
                 */
                class SubmitAsync extends AsyncTask<String, Void, Boolean> {

                    String userInfo;

                    @Override
                    protected void onPreExecute() {
                        DialogUtil.showProgressDialog(MoldTestActivity.this, "数据提交中...");
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // the progress dialog is closed on failure too, so the screen stays usable
                        DialogUtil.closeProgressDialog();
                        if (result) {
                            Log.i("user", userInfo);
                            // Success is detected by the success phrase in the reply body; any
                            // other reply leaves the user on this screen. On success the result
                            // screen receives the exam name, code and total score as a string, and
                            // finish stops the countdown through its isFinishing check.
                            if(userInfo.contains("提交成功")){
                                Intent intent=new Intent(MoldTestActivity.this,HandSubmitActivity.class);
                                intent.putExtra("examName",examName);
                                intent.putExtra("examCode",examCode);
                                intent.putExtra("totalScore",""+testpaperBean.getTotalScore());
                                startActivity(intent);
                                finish();
                            }
                        }
                        super.onPostExecute(result);
                    }

                    @Override
                    protected Boolean doInBackground(String... params) {
                        try {
                            userInfo=HttpUtils.doPost(Constant.POST_IP+"examdetail4user/create/4user",params[0]);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }

                /**
                 * Draws the options of the question at location in two modes. Before review, each
                 * row is drawn plain with its key and text while no pick is pending, or
                 * highlighted when its key equals the pending pick. In review mode (flag), the row
                 * whose key matches keyList.get(location) is highlighted and the rest are drawn
                 * plain.
                 */
                class OptionsAdapter extends BaseAdapter {

                    private List<OptionBean> options;
                    private LayoutInflater mInflater;
                    /**
                     * Pending pick set by setRightOption and cleared in getView once its row has
                     * been highlighted.
                     */
                    private String mSelectedOption = null;
                    private boolean flag;
                    ViewHolder viewHolder=null;

                    public OptionsAdapter(Context context, List<OptionBean> options) {
                        this.options = options;
                        this.mInflater = LayoutInflater.from(context);
                    }

                    public void setFlag(boolean flag) {
                        this.flag = flag;
                    }

                    /**
                     * The redraw restyles only the matching row; other rows drawn while the pick
                     * is pending keep their current look.
                     */
                    public void setRightOption(String selectOption) {
                        mSelectedOption = selectOption;
                        notifyDataSetChanged();
                    }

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
                        if (convertView == null) {
                            viewHolder = new ViewHolder();
                            convertView = mInflater.inflate(R.layout.item_option, parent, false);
                            viewHolder.tvOptionValue = (TextView) convertView.findViewById(R.id.tv_option);
                            viewHolder.tvOptionKey = (TextView) convertView.findViewById(R.id.btn_option);
                            convertView.setTag(viewHolder);
                        } else {
                            viewHolder = (ViewHolder) convertView.getTag();
                        }
                        // Review mode needs keyList to hold an entry at location, which recordData
                        // guarantees by padding.
                        if (flag) {
                            new TextViewUtil(MoldTestActivity.this, viewHolder.tvOptionValue, StringUtil.trim(entity.getOptionValue())).initData();
                            if (keyList.get(location).equals(entity.getOptionKey())) {
                                viewHolder.tvOptionKey.setTextColor(getResources().getColor(R.color.white));
                                viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_pressed);
                            }
                            else
                                if (keyList.get(location).equals("")){
                                    viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_normal);
                                    viewHolder.tvOptionKey.setTextColor(getResources().getColor(R.color.tv_hasAccount));
                                }else{
                                    viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_normal);
                                    viewHolder.tvOptionKey.setTextColor(getResources().getColor(R.color.tv_hasAccount));
                                }
                        } else if (mSelectedOption == null) {
                            viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_normal);
                            viewHolder.tvOptionKey.setTextColor(getResources().getColor(R.color.tv_hasAccount));
                            viewHolder.tvOptionKey.setText(entity.getOptionKey());
                            new TextViewUtil(MoldTestActivity.this, viewHolder.tvOptionValue, StringUtil.trim(entity.getOptionValue())).initData();
                        } else if (mSelectedOption.equals(entity.getOptionKey())) {
                            viewHolder.tvOptionKey.setTextColor(getResources().getColor(R.color.white));
                            viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_pressed);
                            // Rows that do not match a pending pick fall through every branch and
                            // keep what they showed. Clearing the pick here means the next redraw,
                            // such as the one Next triggers for a new question, draws every row
                            // plain with fresh key and text.
                            mSelectedOption=null;
                        }
                        return convertView;
                    }

                    public class ViewHolder {
                        public TextView tvOptionKey, tvOptionValue;
                    }
                }
}

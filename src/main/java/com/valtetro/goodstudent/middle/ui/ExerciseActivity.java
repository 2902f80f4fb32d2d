/*
 * Runs a single-choice practice session for one knowledge point. It posts a query for questions at
 * the current difficulty and shows a random one with its options. When the user taps an option, it
 * marks the right and chosen keys, shows the answer card with the analysis and optional audio, and
 * reports the answer when the user is logged in. Answers are counted in rounds of two, held in
 * firstResult and seCondResult; a round's second answer may raise or reset difficultyLevel, which
 * sets the star row and the next fetch. Network work runs in AsyncTask subclasses whose
 * onPostExecute updates the shared view fields. Share results come back through listener callbacks
 * and are relayed as Messages to handleMessage.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.bean.ResponseBean;
import com.valtetro.goodstudent.middle.bean.TestsEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.ListViewUtility;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.Player;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.ShareUtils;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TextViewUtil;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every wired button, the share SDK's action listener and the
 * Handler.Callback that UIHandler invokes, so all three paths land in this one instance and share
 * its fields.
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener , PlatformActionListener, Handler.Callback{
    /**
     * Message what codes read by handleMessage: onError sends MSG_TOAST, while onComplete and
     * onCancel send MSG_ACTION_CCALLBACK with arg1 set to 1 or 3.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;
    
    private final String TAG="ExerciseActivity";
    private Button btnRight,btnComplete,btnTaskOther;
    private View btnNext;
    private TextView textView_exer_collect,tvAccuracy,tvAccurTitle;
    //判断此处是否有题
    private View noExerciseView;
    
    private ListView optionListView;
    private OptionAdapter optionAdapter;
    private ImageView ivCollected,ivRadio;
    private ViewGroup starLayout; 
    private TextView tvStem,tvSelectedAnswer,tvRightAnswer,tvAnalyze,tvRadio;
    private RelativeLayout layoutAnalyzeCard,layoutBottom;
    private View radioLayout,layoutBtn;
    private Player player;
    
    //第一次的题目作答结果，正确 = 1，  错误 = 2，
    private int firstResult=0,seCondResult=0;
    
    /**
     * userMobile comes from the user_account preference and stays null when absent, which blocks
     * collecting in onClick; collectCode is the collection record code read by IsCollectedTask and
     * sent back when deleting it.
     */
    private String userMobile=null,selectOption,collectCode,gradeName,subjectName;
    
    private KnowledgeEntity knowledgeEntity;
    /**
     * testsEntitys holds the fetched question list, which btn_next shrinks by removing each
     * answered question; exerciseEntity is the question on screen.
     */
    private TestsEntity testsEntitys;
    private ExerciseEntity exerciseEntity;
    /**
     * One list is reused for every question and handed to each new OptionAdapter, so initView
     * clears it before parsing the next question's options.
     */
    private List<OptionBean> options = new ArrayList<OptionBean>();
    /**
     * Sets the number of stars drawn and the star value sent with the next fetch; it comes from
     * the intent with a default of 1 and changes only on a round's second answer.
     */
    private int difficultyLevel = 0;
    
    /**
     * States stored as the audio row's tag; onClick reads the tag to choose between starting and
     * pausing playback.
     */
    private final int RADIO_PLAY=0,RADIO_PAUSE=1;
    private String shareImage;
    /**
     * Joined before sharing so shareImage has been written when it is read; by the Java memory
     * model the join also makes that write visible to the joining thread.
     */
    private Thread shareImageThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_exercise);
        
        MyApplication.getInstance().addActvity(this);
        ShareSDK.initSDK(this);
        // shareImage is filled in on a background thread and stays null until that thread
        // finishes; share waits for it.
        shareImageThread=new Thread(){
            @Override
            public void run() {
                shareImage=ShareUtils.initImagePath(ExerciseActivity.this);
            }
        };
        shareImageThread.start();
        Constant.addActvity(this);
        // The Knowledge extra must be present: its name becomes the title and its code selects the
        // questions in every fetch.
        knowledgeEntity= (KnowledgeEntity) getIntent().getSerializableExtra("Knowledge");
        difficultyLevel=getIntent().getIntExtra("difficultyLevel", 1);
        
        noExerciseView=findViewById(R.id.rl_no_exercise);
        btnRight=getBtn_Right();
        btnRight.setText("分享");
        btnRight.setTextColor(getResources().getColor(R.color.tv_hasAccount));
        // The share button stays hidden until initView shows a question, and is hidden again when
        // a level-1 fetch comes back empty.
        btnRight.setVisibility(View.GONE);
        btnRight.setOnClickListener(this);
        // When playback ends the audio row goes back to its play state, so the next tap starts the
        // audio again.
        MediaPlayer.OnCompletionListener myCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "播放完成");
                setRadioStatus(RADIO_PLAY);
                
            }
        };
        player = new Player(myCompletionListener);
        setTitle(knowledgeEntity.getName());
        userMobile=PreferenceUtils.getPrefString(this, "user_account", null);
        // Grade and subject codes from preferences are turned into names, and those names, not the
        // codes, go into every fetch, upload and collect payload.
        String gradecode=PreferenceUtils.getPrefString(this, "default_grade_code", "");
        gradeName=Stage_Grade_Service.getInstance().getGradeName(gradecode);
        String subjectCode=PreferenceUtils.getPrefString(this, "default_subject_code", "");
        subjectName=Stage_Grade_Service.getInstance().getSubjectName(subjectCode);
        // The fetch can start before findView because onPostExecute runs on the main thread only
        // after onCreate has returned, and by then the views are bound.
        getData_Tests(gradeName, subjectName, knowledgeEntity.getCode(), difficultyLevel);
        findView();
    }
    
    @Override
    protected void onDestroy() {
        // Stops any audio so playback does not continue after the activity is gone.
        if(player!=null){
            player.stop();
        }
        super.onDestroy();
    }

    /**
     * Builds the query for page 1 with a page size of 2 at the given star level and posts it
     * through GetExerciseTask; if building the JSON fails the task gets a null body. Each reply
     * replaces testsEntitys.
     */
    private void getData_Tests(String grade,String subject,String knowledgeCode,int star){
        String param=null;
        try {
            JSONObject obj=new JSONObject();
            obj.put("cp", 1);
            obj.put("pageSize", 2);
            obj.put("knowledgeCode", knowledgeCode);
            obj.put("star", star);
            obj.put("grade", grade);
            obj.put("subject", subject);
            obj.put("isCompleted", 4);
            param=obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new GetExerciseTask().execute(param);
        
    }
    
    /**
     * Builds two payloads from one answer: an answer record and a record keyed by knowledge point,
     * which SyncoachTask posts in that order. The username is read from Constant.userLogin, so the
     * user must be logged in, and the only caller checks this first.
     */
    private void uploadExerciseResult(String collectionFrom,String questionType,String mobile,String questionCode,String answer,boolean result,String title){
        String paramSyncoach=null,paramXB=null;
        try {
            JSONObject obj=new JSONObject();
            obj.put("collectionFrom", collectionFrom);
            obj.put("questionType", questionType);
            obj.put("username", Constant.userLogin.getUserInfo().getUserName());
            obj.put("grade", gradeName);
            obj.put("subject", subjectName);
            obj.put("mobile", mobile);
            obj.put("questionCode", questionCode);
            obj.put("answer", answer);
            obj.put("right", result);
            obj.put("questionTitle", title);
            paramSyncoach=obj.toString();
            
            JSONObject objXB=new JSONObject();
            objXB.put("knowledge", knowledgeEntity.getName());
            objXB.put("knowledgeCode", knowledgeEntity.getCode());
            objXB.put("username", Constant.userLogin.getUserInfo().getUserName());
            objXB.put("mobile", mobile);
            objXB.put("grade", gradeName);
            objXB.put("subject", subjectName);
            objXB.put("questionCode", questionCode);
            objXB.put("right", result);
            paramXB=objXB.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new SyncoachTask().execute(paramSyncoach,paramXB);
    }
    
    /**
     * Posts a collect request through CollectTask, sending the mobile number as both mobile and
     * username.
     */
    private void collectTest(String mobile,String collectionFrom,String questionType,String questionCode,String gradeName,String subjectName,String knowledges,String stem){
        String param=null;
        try {
            JSONObject obj=new JSONObject();
            obj.put("mobile", mobile);
            obj.put("username", mobile);
            obj.put("collectionFrom", collectionFrom);
            obj.put("questionCode", questionCode);
            obj.put("knowledges", knowledges);
            obj.put("questionType", questionType);
            obj.put("stem", stem);
            obj.put("grade", gradeName);
            obj.put("subject", subjectName);
            param=obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new CollectTask().execute(param);
    }
    
    
    //查询题目是否收藏
    private class IsCollectedTask extends AsyncTask<String, Void, Boolean> {
        private String response = "";
        /**
         * GETs the find URL built from the question code, then the mobile number. True means the
         * request returned, whatever the body. Any exception leaves false, and onPostExecute then
         * changes nothing, so this task attaches no click listener to the collect row.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean resule = false;
            String url = Constant.POST_IP + "my/collection/"+params[0]+"/"+params[1]+"/find.json";
            Log.i(TAG, "是否已收藏   =  " + url);
            try {
                response = HttpUtils.get(url);
                Log.i(TAG, "是否已收藏   response=  "+ response);
                resule = true;
            } catch (HttpUtils.ApiException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resule;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // A body that contains no content, or an empty body, means not collected.
                // Otherwise the body is parsed for the record code; if that parse fails the icon
                // still shows collected but collectCode keeps its earlier value.
                if (!response.contains("no content") && !"".equals(response)) {
                    //已收藏，返回题库code
                    try {
                        JSONObject obj=new JSONObject(response);
                        collectCode=obj.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ivCollected.setImageResource(R.drawable.collect_p);
                    // The tag keeps the drawable id, so onClick can tell the current state from
                    // the tag instead of from the image.
                    ivCollected.setTag(Integer.valueOf(R.drawable.collect_p));
                } else {
                    ivCollected.setImageResource(R.drawable.collect_n);
                    ivCollected.setTag(Integer.valueOf(R.drawable.collect_n));
                }
                // The collect row gets its listener only after the state is known, so the tag that
                // onClick reads has been set by then.
                findViewById(R.id.relativeLayout_collect).setOnClickListener(ExerciseActivity.this);
            }
        }
    }
    
    /**
     * Binds the views and wires the click handlers; the final setRadioStatus call gives the audio
     * row its first tag, which onClick reads on the first tap.
     */
    private void findView(){
        getBtn_Left().setOnClickListener(this);
        starLayout=(ViewGroup) findViewById(R.id.ll_stars);
        tvStem=(TextView) findViewById(R.id.tv_stem);
        optionListView=(ListView) findViewById(R.id.lv_options);
        layoutAnalyzeCard=(RelativeLayout) findViewById(R.id.rl_answerCard);
        layoutBottom=(RelativeLayout) findViewById(R.id.layout_bottom);
        ivCollected=(ImageView) findViewById(R.id.imageView_exer_collect);
        textView_exer_collect=(TextView) findViewById(R.id.textView_exer_collect);
        tvRightAnswer=(TextView) findViewById(R.id.tv_right_answer);
        tvSelectedAnswer=(TextView) findViewById(R.id.tv_selected_answer);
        tvAccuracy=(TextView) findViewById(R.id.tv_accuracy);
        tvAccurTitle=(TextView) findViewById(R.id.tv2);
        
        tvAnalyze=(TextView) findViewById(R.id.tv_analyze);
        radioLayout=findViewById(R.id.layout_radio);
        radioLayout.setOnClickListener(this);
        ivRadio=(ImageView) findViewById(R.id.iv_radio);
        tvRadio=(TextView) findViewById(R.id.tv_radio);
        
        layoutBtn=findViewById(R.id.layout_btn);
        btnNext=findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        findViewById(R.id.btn_giveUp).setOnClickListener(this);
        btnComplete=(Button) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
        btnTaskOther=(Button) findViewById(R.id.btn_takeOther);
        btnTaskOther.setOnClickListener(this);
       
        setRadioStatus(RADIO_PLAY);
    }
    
    /**
     * Sets the audio row's label, icon and tag together so the tag matches what is shown; any
     * other status value changes nothing.
     */
    public void setRadioStatus(int status){
        switch (status) {
        case RADIO_PLAY:
            tvRadio.setText("专家语音解析");
            radioLayout.setTag(Integer.valueOf(RADIO_PLAY));
            ivRadio.setImageResource(R.drawable.ic_radio_start);
            break;
        case RADIO_PAUSE:
            tvRadio.setText("停止");
            radioLayout.setTag(Integer.valueOf(RADIO_PAUSE));
            ivRadio.setImageResource(R.drawable.ic_radio_pause);
            break;
        default:
            break;
        }
    }
    /**
     * Shows the question at index: it hides the answer card and bottom bar, enables the options,
     * checks the collect state when logged in, draws the stem, stars and options, and installs the
     * handler that grades a tap. The results reset only after a round's second answer, so a first
     * answer carries over to the next question.
     */
    private void initView(final TestsEntity testsEntitys,int index){
        btnRight.setVisibility(View.VISIBLE);
        layoutAnalyzeCard.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);
        optionListView.setEnabled(true);
        
        // Example: a wrong first answer (2) and a right second answer (1) leave seCondResult at 1,
        // so both reset to 0 here and the next answer starts a new round.
        if(seCondResult!=0){
            firstResult=0;
            seCondResult=0;
        }
        // index must be inside the list; callers draw it with nextInt over the list size.
        exerciseEntity=testsEntitys.getClozeTest().get(index);
        if(Constant.userLogin != null && Constant.userLogin.getLoginStatus()){
          //查询题目是否收藏
            new IsCollectedTask().execute(exerciseEntity.getCode(),Constant.userLogin.getUserInfo().getMobile());
        }
        
        new TextViewUtil(ExerciseActivity.this, tvStem,StringUtil.trim(exerciseEntity.getStem())).initData();
        
        if(!options.isEmpty()){
            options.clear(); 
        }
        
        starLayout.removeAllViews();
        // The question's own star value is only logged, as it comes.
        Log.i(TAG, "该题的难易度  ===   "+exerciseEntity.getStar());
        Log.i(TAG, "当前题code  ===   "+exerciseEntity.getCode());
        // One star per difficulty level, so a level of 0 draws no stars.
        ImageView[] imageViews=new ImageView[difficultyLevel];
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView=new ImageView(ExerciseActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageViews[i]=imageView;
            imageView.setImageResource(R.drawable.ic_star);
            starLayout.addView(imageView);
        }
        Log.i(TAG, "选项json  =  "+exerciseEntity.getOption());
        try {
            // Options arrive as a JSON array of objects with optionKey and optionValue; a parse
            // error stops the filling and keeps any options already read.
            JSONArray jsonArray=new JSONArray(StringUtil.trim(exerciseEntity.getOption()));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object=(JSONObject) jsonArray.get(i);
                OptionBean optionBean=new OptionBean();
                optionBean.setOptionKey(object.getString("optionKey"));
                optionBean.setOptionValue(object.getString("optionValue"));
                options.add(optionBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionAdapter=new OptionAdapter(this,options);
        optionListView.setAdapter(optionAdapter);
        // Runs after the adapter is set so the rows exist when the list is sized to fit all of
        // them.
        ListViewUtility.setListViewHeightBasedOnChildren(optionListView);
        
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Grading compares the option key with the answer string exactly, with equals, so
                // a key that differs in case or spacing counts as wrong.
                selectOption=options.get(position).getOptionKey();
                if(Constant.userLogin != null && Constant.userLogin.getLoginStatus()){
                    // Only logged-in users get statistics and an uploaded record; the marking and
                    // round logic below run for everyone.
                    new GetStatisticTask().execute(exerciseEntity.getCode());
                    //上传做题记录
                    uploadExerciseResult("同步辅导", "单选题", userMobile, exerciseEntity.getCode(), selectOption, selectOption.equals(exerciseEntity.getAnswer()),exerciseEntity.getStem());
                }
                // Repaints the option keys to show the right and chosen options, then disables the
                // list.
                optionAdapter.setRightOption(selectOption, exerciseEntity.getAnswer());
                optionListView.setEnabled(false);
                
                // The audio row shows only when the question has a non-null, non-empty audio URL.
                if(exerciseEntity.getAudio()!=null&&!exerciseEntity.getAudio().equals("")){
                    radioLayout.setVisibility(View.VISIBLE);
                }else {
                    radioLayout.setVisibility(View.GONE);
                }
                // First answer of a round stores 1 or 2. On the second, a right answer after a
                // right first raises the level by one, a right answer after a wrong first sets it
                // to 2, and a wrong second leaves it unchanged. Example: level 2, right then right
                // gives 3; level 3, wrong then right gives 2.
                if(firstResult==0){
                    firstResult=selectOption.equals(exerciseEntity.getAnswer())?1:2;
                }else {
                    if (selectOption.equals(exerciseEntity.getAnswer())) {
                        seCondResult = 1;
                        if (firstResult == 1) {
                            difficultyLevel++;
                        }else {
                            difficultyLevel=2;
                        }
                    }else {
                        seCondResult = 2;
                    }
                }
                Log.i(TAG, "难度 =  " + difficultyLevel+"   firstResult  = " + firstResult + "   secondResult  ==  "+ seCondResult);
                
                //显示答题解析卡
                if(layoutAnalyzeCard.getVisibility()==View.GONE){
                    layoutAnalyzeCard.setVisibility(View.VISIBLE);
                    tvRightAnswer.setText(exerciseEntity.getAnswer());
                    tvSelectedAnswer.setText(selectOption);
                    Log.i(TAG, "解析内容 = "+StringUtil.trim(exerciseEntity.getAnalyzeToString()));
                    new TextViewUtil(ExerciseActivity.this, tvAnalyze,StringUtil.trim(exerciseEntity.getAnalyzeToString())).initData();
                    layoutBottom.setVisibility(View.VISIBLE);
                    // After a round's first answer the next button shows only if more than one
                    // question is left to draw from; after the second answer the end-of-round
                    // buttons take its place.
                    if (seCondResult == 0) {
                        btnComplete.setVisibility(View.GONE);
                        layoutBtn.setVisibility(View.VISIBLE);
                        if (testsEntitys.getClozeTest().size() > 1) {
                            btnNext.setVisibility(View.VISIBLE);
                        }else {
                            btnNext.setVisibility(View.GONE);
                        }
                        btnTaskOther.setVisibility(View.GONE);
                    }else{
                        if (firstResult == 1 && seCondResult == 1) {
                            // Two right answers that bring the level to exactly 4 show the
                            // take-other button, which closes the tutoring screens; any other
                            // finished round shows complete. Example: level 3, two right answers,
                            // level becomes 4.
                            if (difficultyLevel == 4) {
                                btnComplete.setVisibility(View.GONE);
                                layoutBtn.setVisibility(View.GONE);
                                btnTaskOther.setVisibility(View.VISIBLE);
                            }else{
                                btnComplete.setVisibility(View.VISIBLE);
                                layoutBtn.setVisibility(View.GONE);
                                btnTaskOther.setVisibility(View.GONE);
                            }
                        }else{
                            btnComplete.setVisibility(View.VISIBLE);
                            layoutBtn.setVisibility(View.GONE);
                            btnTaskOther.setVisibility(View.GONE);
                        }
                    }
                    
                }
            }
        });
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next:
            if(player!=null&&player.isPlaying()){
                setRadioStatus(RADIO_PLAY);
                player.pause();
            }
            // Removes the answered question so it cannot be drawn again, then picks a random one
            // of those left; an emptied list ends with a toast and no new question.
            testsEntitys.getClozeTest().remove(exerciseEntity);
            if(testsEntitys.getClozeTest().size()==0){
                MyToast.show(this, "您太厉害了！题库的题被做光啦...", Toast.LENGTH_SHORT);
                
                break;
            }
            int n = 0;
            try {
                Random rnd = new Random();
                n = rnd.nextInt(testsEntitys.getClozeTest().size());
            } catch (Exception e) {
                e.printStackTrace();
                MyToast.show(this, "您太厉害了！题库的题被做光啦...", Toast.LENGTH_SHORT);
                Constant.finishActivitys_SynTutor();
            }
            
            initView(testsEntitys,n);
            break;

        case R.id.btn_giveUp:
            // Type 0: the right button closes the tutoring screens and the left one only
            // dismisses.
            showDialog("勤能补拙，您确定不练了？","取消", "确定", 0);
            break;
            
        case R.id.btn_complete:
            if(player!=null&&player.isPlaying()){
                setRadioStatus(RADIO_PLAY);
                player.pause();
            }
            // Two right answers open the advance dialog (type 2); any other round opens the
            // weak-point dialog (type 1); showDialog handles both dialogs' buttons.
            if (firstResult == 1 && seCondResult == 1) {
                showDialog("您真棒！继续进阶做练习。", "不做","去做", 2);
            }else {
                showDialog("亲，您的知识点很薄弱，推荐您看视频。", "不看","去看", 1);
            }
            break;
            
        case R.id.btn_takeOther:
            Constant.finishActivitys_SynTutor();
            break;
            
        case R.id.relativeLayout_collect:
            if(exerciseEntity!=null){
                if(userMobile==null){
                    MyToast.show(this, "请登录后重试", Toast.LENGTH_SHORT);
                    return;
                }
                // The tag set by IsCollectedTask or CollectionDeleteTask chooses delete or create;
                // a collected question sends its collectCode to be deleted.
                if ((Integer) ivCollected.getTag() == R.drawable.collect_p) {
                    String param=null;
                    try {
                        JSONObject obj=new JSONObject();
                        obj.put("code", collectCode);
                        param=obj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new CollectionDeleteTask().execute(param);
                } else {
                    collectTest(userMobile, "同步辅导", "单选题", exerciseEntity.getCode(), gradeName, subjectName, exerciseEntity.getKnowledges(), exerciseEntity.getStem());
                }
            }
            break;

        case R.id.layout_radio:
            // The tag holds RADIO_PLAY or RADIO_PAUSE, as set by setRadioStatus.
            switch (Integer.valueOf(v.getTag().toString())) {
            case RADIO_PLAY:
                setRadioStatus(RADIO_PAUSE);
                
                // playUrl runs on a new thread so the main thread is not held while the player
                // loads the URL; errors are only printed, and the row already shows its stop
                // state.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            player.playUrl(exerciseEntity.getAudio());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case RADIO_PAUSE:
                setRadioStatus(RADIO_PLAY);
                player.pause();
                break;
            default:
                break;
            }
            
            break;

        case R.id.base_btn_back:
            finish();
            break;
            
            
        case R.id.base_btn_right:
            try {
                // Waits for the image-path thread; if the wait is interrupted the share is
                // skipped. This activity is passed as the listener, so the result arrives in
                // onComplete, onCancel or onError.
                shareImageThread.join();
                ShareUtils.showShare(10, exerciseEntity.getCode(), exerciseEntity.getStem(),null, null, shareImage, ExerciseActivity.this, this);
            } catch (UnsupportedEncodingException | InterruptedException e1) {
                e1.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shows a two-button dialog whose actions depend on type. Type 0 (give up): left dismisses,
     * right closes the tutoring screens. Type 1 (weak): left refetches at the current level, right
     * finishes this activity. Type 2 (advance): left dismisses, right refetches at the new level.
     * Each refetch starts a new round, because the last round's second answer makes initView reset
     * the results.
     */
    private void showDialog(String content,String leftStr,String rightStr,final int type){
        View view = View.inflate(this,R.layout.dialog_two_button, null);
        Button btnLeft=(Button) view.findViewById(R.id.btn_cannel);
        Button btnRight=(Button) view.findViewById(R.id.btn_confirm);
        TextView tvContent=(TextView)view.findViewById(R.id.tv_content);
        tvContent.setText(content);
        btnLeft.setText(leftStr);
        btnRight.setText(rightStr);
        tvContent.setText(content);
        
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        view.findViewById(R.id.btn_cannel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        if (type == 1) {
                            dialog.dismiss();
                            getData_Tests(gradeName, subjectName, knowledgeEntity.getCode(), difficultyLevel);
                        } else {
                            dialog.dismiss();
                        }
                        
                    }
                });
        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (type) {
                        case 0:
                            dialog.dismiss();
                            Constant.finishActivitys_SynTutor();
                            break;
                        case 1:
                            dialog.dismiss();
                            finish();
                            break;
                        case 2:
                            dialog.dismiss();
                            getData_Tests(gradeName, subjectName, knowledgeEntity.getCode(), difficultyLevel);
                            break;
                        }
                    }
                });
        dialog.show();
        // setContentView comes after show so the custom view replaces the content the dialog
        // installs when it is first shown.
        dialog.getWindow().setContentView(view);
    }
    
    /**
     * Lists the options and switches from plain display to marking mode once setRightOption has
     * been called.
     */
    class OptionAdapter extends BaseAdapter {
        private List<OptionBean> options;
        private Context ctx;
        private LayoutInflater mInflater;
        ViewHolder viewHolder = null;
        private String mSelectedOption=null,mRightOption=null;
        public OptionAdapter(Context context, List<OptionBean> options) {
            ctx = context;
            this.options = options;
            mInflater = LayoutInflater.from(context);
        }
        
        /**
         * Stores the chosen and right keys and redraws every row in marking mode.
         */
        public void setRightOption(String selectOption,String answer){
            mSelectedOption=selectOption;
            mRightOption=answer;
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
        
        public class ViewHolder {
            public TextView tvOptionKey, tvOptionValue;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionBean entity = options.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_option, null);
                viewHolder = new ViewHolder();
                viewHolder.tvOptionValue = (TextView) convertView.findViewById(R.id.tv_option);
                viewHolder.tvOptionKey = (TextView) convertView.findViewById(R.id.btn_option);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Before any selection, each row gets its key text and rendered value. After a
            // selection only the key's style changes, and the right-answer check comes first, so a
            // correct choice shows the right style and not the wrong one.
            if(mSelectedOption==null){
                viewHolder.tvOptionKey.setText(entity.getOptionKey());
                new TextViewUtil(ExerciseActivity.this, viewHolder.tvOptionValue,StringUtil.trim(entity.getOptionValue())).initData();
                
            }else{
                if(mRightOption.equals(entity.getOptionKey())){
                    viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_right);
                    viewHolder.tvOptionKey.setTextColor(getResources().getColor(R.color.white));
                }else if(mSelectedOption.equals(entity.getOptionKey())){
                    viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_wrong);
                    viewHolder.tvOptionKey.setTextColor(getResources().getColor(R.color.white));
                }else {
                    viewHolder.tvOptionKey.setBackgroundResource(R.drawable.ic_option_normal);
                    viewHolder.tvOptionKey.setTextColor(getResources().getColor(R.color.tv_hasAccount));
                }
            }
            return convertView;
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Each share callback is packed into a Message and handed to UIHandler with this activity
        // as the callback, so handleMessage does the display work.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> data) {
        // arg1 set to 1 marks success, and onCancel uses 3 for the same what code.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Errors go out as MSG_TOAST with the Throwable in obj, so handleMessage can choose the
        // text by exception type or message.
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
        switch(msg.what) {
            case MSG_TOAST: {
                // Checks run in order: the SDK's client-missing or timeline-unsupported
                // exceptions, then duplicate-publication text, then any text containing error, and
                // otherwise the generic failure string.
                if(msg.obj instanceof WechatClientNotExistException){
                    text=getResources().getString(R.string.wechat_client_inavailable);
                }else if(msg.obj instanceof WechatTimelineNotSupportedException){
                    text = getResources()
                            .getString(R.string.wechat_client_inavailable);
                }
                else if (msg.obj instanceof Throwable
                        && msg.obj.toString() != null
                        && msg.obj.toString().contains("prevent duplicate publication")) {
                    text = getResources().getString(
                            R.string.prevent_duplicate);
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
                    case 1: {
                        // 成功
                        MobclickAgent.onEvent(this, "LEARN_TEST_SHARE");
                        Toast.makeText(this, "完成", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case 2: {
                        // 失败
                        Toast.makeText(this, "错误了", Toast.LENGTH_SHORT).show();
                        
                    }
                    break;
                    case 3: {
                        // 取消
                        Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                
            }
            break;
            // Cancels the notification whose id is in arg1 when a NotificationManager is passed in
            // obj.
            case MSG_CANCEL_NOTIFY: {
                NotificationManager nm = (NotificationManager) msg.obj;
                if (nm != null) {
                    nm.cancel(msg.arg1);
                }
            }
            break;
        }
        return false;
    }
    //上传做题结果
    class SyncoachTask extends AsyncTask<String, Void, Boolean>{
        private String responseJson,responseXB;
        private ResponseBean responseBean1;
        @Override
        protected void onPreExecute() {
            // A progress dialog stays up until both posts finish; onPostExecute closes it whatever
            // the result.
            DialogUtil.showProgressDialog(ExerciseActivity.this, "数据加载中... ");
            super.onPreExecute();
        }
        /**
         * Posts the answer record, then the knowledge-point record. An IOException on either
         * leaves result false and no toast follows. The second reply is checked only as text for
         * success.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            String jsonParam=params[0];
            Boolean result=false;
            try{
                Log.i(TAG, "上传学爸计划 = "+params[1]);
                responseJson= HttpUtils.doPost(Constant.POST_IP+"my/syncoach/create.json", jsonParam);
                responseXB=HttpUtils.doPost(Constant.POST_IP+"xbplan/myxbplan/createxbplan.json", params[1]);
                System.out.println("上传做题记录  === "+responseJson);
                responseBean1=JsonUtil.getEntityFromJson(responseJson, ResponseBean.class);
                result=true;
            } catch (IOException e){
                e.printStackTrace();
            } 
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            DialogUtil.closeProgressDialog();
            super.onPostExecute(result);
            if(result){
                // Shows the failure toast when the first reply did not parse, or when either reply
                // lacks success.
                if(responseBean1==null||!responseBean1.getCode().contains("success")||!responseXB.contains("success")){
                    MyToast.show(ExerciseActivity.this, "做题结果上传失败...", Toast.LENGTH_SHORT);
                }
            }
        }
        
    }
    //收藏习题
    class CollectTask extends AsyncTask<String, Void, Boolean>{
        private ResponseBean responseBean;
        private String responseJson;
        
        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(ExerciseActivity.this, "数据加载中... ");
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            String jsonParam=params[0];
            Boolean result=false;
            try{
                Log.i(TAG, "收藏题  请求  params === "+jsonParam);
                responseJson= HttpUtils.doPost(Constant.POST_IP+"my/collection/create.json", jsonParam);
                Log.i(TAG, "收藏题  responseJson=== "+responseJson);
                // The reply is parsed into a ResponseBean; a null bean gives the failure toast in
                // onPostExecute.
                responseBean=JsonUtil.getEntityFromJson(responseJson, ResponseBean.class);
                result=true;
            } catch (IOException e){
                e.printStackTrace();
            } 
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            DialogUtil.closeProgressDialog();
            super.onPostExecute(result);
            if(result){
                if(responseBean==null){
                    MyToast.show(ExerciseActivity.this, "收藏失败", Toast.LENGTH_SHORT);
                }else {
                    // On success the collected state is read again with IsCollectedTask instead of
                    // set directly, which also fetches the collectCode needed for a later delete;
                    // any other code shows the server's msg.
                    if(responseBean.getCode().contains("success")){
                        if(Constant.userLogin != null && Constant.userLogin.getLoginStatus()){
                            //查询题目是否收藏
                              new IsCollectedTask().execute(exerciseEntity.getCode(),Constant.userLogin.getUserInfo().getMobile());
                          }
                        MyToast.show(ExerciseActivity.this, "收藏成功", Toast.LENGTH_SHORT);
                    }else{
                        MyToast.show(ExerciseActivity.this, responseBean.getMsg(), Toast.LENGTH_SHORT);
                    }
                    
                }
                
            }
        }
    }
    //取消收藏
    class CollectionDeleteTask extends AsyncTask<String, Void, Boolean>{
        private ResponseBean response;
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result=false;
            try {
			    // Posts the code JSON built in onClick to the batch delete endpoint and parses the
			    // reply.
			    String res=HttpUtils.doPost(Constant.POST_IP+"my/collection/batch/delete.json", params[0]);
			    response=JsonUtil.getEntityFromJson(res, ResponseBean.class);
			    result=true;
			} catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // False here means the post failed with an IOException. A reply that does not parse, or
            // one without "success", gets the same failure toast.
            if(result&&response!=null&&response.getCode().contains("success")){
                ivCollected.setImageResource(R.drawable.collect_n);
                ivCollected.setTag(Integer.valueOf(R.drawable.collect_n));
                MyToast.showShort(ExerciseActivity.this, "取消成功");
            }else{
                MyToast.showShort(ExerciseActivity.this, "取消失败");
            }
            super.onPostExecute(result);
        }
    }
    
    
    //获取做题统计
    class GetStatisticTask extends AsyncTask<String, Void, Boolean>{
        private String response;
        @Override
        protected Boolean doInBackground(String... params) {
            // GETs the answer counts for one question code; response is read in onPostExecute only
            // when the request returned.
            String url = Constant.POST_IP + "question/" + params[0]+ "/doquestion/stat.json";
            Log.i(TAG, "获取统计数据   =  " + url);
            Boolean result=false;
            try {
                response=HttpUtils.get(url);
                result=true;
            } catch (HttpUtils.ApiException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                // A body exactly equal to no content leaves the accuracy line hidden.
                if(!"no content".equals(response)){
                    try {
                        JSONObject object=new JSONObject(response);
                        //答题次数（全部次数）
                        int totalTime=object.getInt("totalTime");
                        //正确次数
                        int rightTime=object.getInt("rightTime");
                        DecimalFormat df=new DecimalFormat("0");
                        // The rate is rightTime over totalTime as a whole percent, and
                        // DecimalFormat rounds half-even. Example: 6 of 8 gives 0.75, shown as 75;
                        // 2 of 3 gives 66.67, shown as 67.
                        float aa=(float)rightTime/totalTime;
                        String rate=df.format(100*aa);
                        tvAccurTitle.setVisibility(View.VISIBLE);
                        tvAccuracy.setVisibility(View.VISIBLE);
                        tvAccuracy.setText("该题："+totalTime+"人解答，"+rightTime+"人答对，正确率为"+rate+"%");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            super.onPostExecute(result);
        }
    }
    
    //获取试题
    class GetExerciseTask extends AsyncTask<String, Void, Boolean>{
        private String exerciseJson;
        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(ExerciseActivity.this, "数据加载中... ");
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            String jsonParam=params[0];
            Boolean result=false;
            try{
                // Posts the query and parses the reply into testsEntitys on the worker thread;
                // onPostExecute reads it afterwards on the main thread.
                exerciseJson=HttpUtils.doPost(Constant.POST_IP+"paging/new/single-answer.json", jsonParam);
                System.out.println("获取试题==   param =="+jsonParam);
                System.out.println("获取试题结果 === "+exerciseJson);
                testsEntitys=JsonUtil.getEntityFromJson(exerciseJson, TestsEntity.class);
                result=true;
            } catch (IOException e){
                e.printStackTrace();
            } 
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                    try {
                        // Shows a random question from the reply. An empty list makes nextInt
                        // throw, and a null reply or list fails on access; both land in the catch
                        // below.
                        Random rnd = new Random();
                        int n = rnd.nextInt(testsEntitys.getClozeTest().size());
                        initView(testsEntitys, n);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that does not parse, or questions that came but could not be
                        // shown, are a load failure. Else, at level 1 an empty result shows the
                        // no-exercise view. Above level 1 the user is told the bank is used up,
                        // and finishActivitys_SynTutor is called.
                        if (testsEntitys == null || testsEntitys.getClozeTest() != null && !testsEntitys.getClozeTest().isEmpty()) {
                            MyToast.show(ExerciseActivity.this, "数据返回格式错误", Toast.LENGTH_SHORT);
                        } else if (difficultyLevel==1) {
                            btnRight.setVisibility(View.GONE);
                            noExerciseView.setVisibility(View.VISIBLE);
                        }else {
                            MyToast.show(ExerciseActivity.this, "您太厉害了！题库的题被做光啦...", Toast.LENGTH_SHORT);
                            Constant.finishActivitys_SynTutor();
                        }
                    }
            }
            // The progress dialog closes whether or not the fetch worked.
            DialogUtil.closeProgressDialog();
            super.onPostExecute(result);
        }
    }
    
    
}

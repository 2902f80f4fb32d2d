/*
 * Runs a timed head-to-head quiz round against a simulated opponent. onCreate maps the saved grade
 * and subject codes to names and passes them to GetExerciseTask. That task posts them, parses the
 * returned questions and, on the same worker thread, generates the opponent's time, correct count
 * and per-question answers; its onPostExecute starts TimeCount and shows the first question. Each
 * option click, and each question still unanswered when the countdown ends, goes through
 * addProgress, which records the outcome, draws a progress segment and advances currentIndex. When
 * currentIndex reaches the question count, SubmitResultTask posts the scores, and on success
 * complete() opens the next screen with all results as extras.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.ListViewUtility;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.ScreenUtils;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TextViewUtil;
import com.valtetro.goodstudent.middle.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题界面
 *
 */
public class ContendActivity extends BaseActivity {
	/**
	 * Opponent read from the "MATCH_USER" extra; findView and the submitted result both read its
	 * fields, so onCreate sets it before calling findView.
	 */
	private UserBean matchUser;
	private int pkType;
	/**
	 * My elapsed time, set only when the last question is recorded, and the opponent's generated
	 * time; complete() compares the two to choose the next screen.
	 */
	private long allTime_mine,allTime_other;
	private TextView tvTimeCount, tvStem;
	private String gradeName,subjectName,selectOption;
	private LinearLayout progressLayout;
	private int screenWith;
	private ContentOptionAdapter optionAdapter;
	/**
	 * Options of the question on screen; initView clears and refills this same list, and that
	 * question's adapter reads it.
	 */
	private List<OptionBean> options = new ArrayList<OptionBean>();
	private ArrayList<ExerciseEntity> testsEntitys = new ArrayList<ExerciseEntity>();
	private ArrayList<String> resultList_mine = new ArrayList<String>(); //已选选项的结果
	private ArrayList<String> resultList_other = new ArrayList<String>(); //已选选项的结果
	private ExerciseEntity exerciseEntity;
	/**
	 * Index of the next question to record; addProgress increments it once per question, and
	 * reaching testsEntitys.size() triggers submission.
	 */
	private int currentIndex = 0;
	private long startTime;
	private ListView optionListView;
	private TimeCount timeCount;
	/**
	 * These hold color resource ids, and addProgress tells the three outcomes apart by comparing
	 * the id it receives with them.
	 */
	private final int RESULT_NULL = R.color.progress_null;
	private final int RESULT_RIGHT = R.color.progress_right;
	private final int RESULT_ERROR = R.color.progress_error;
	private int rightCount_mine = 0,rightCount_other = 0;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentLayout(R.layout.activity_contend);
		 getContentLayout().setBackgroundResource(R.drawable.content_bg);
		 MyApplication.getInstance().addActvity(this);
		 matchUser = (UserBean)getIntent().getSerializableExtra("MATCH_USER");
		 pkType = getIntent().getIntExtra("PK_TYPE", 0);
		 hideTitleView();
		 findView();
		 String gradecode = PreferenceUtils.getPrefString(this, "default_grade_code", "");
		 gradeName = Stage_Grade_Service.getInstance().getGradeName(gradecode);
		 String subjectCode = PreferenceUtils.getPrefString(this,  "default_subject_code", "");//获取选择后的科目
		 subjectName = Stage_Grade_Service.getInstance().getSubjectName(subjectCode);
		 getExercises(gradeName,subjectName);
	 }

	private void findView() {
		RoundedView myHead = (RoundedView) findViewById(R.id.iv_headPortrait);
		RoundedView otherHead = (RoundedView) findViewById(R.id.iv_headPortrait_other);
		TextView otherName = (TextView) findViewById(R.id.tv_match_username);
		// "".equals(null) is false, so a null path also reaches the null check and falls back to
		// the default picture.
		if(!"".equals(Constant.userInfo.imagePath) && Constant.userInfo.imagePath != null){
			ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath, myHead); //显示头像
		}else{
			myHead.setImageResource(R.drawable.ic_head_default);
		}
		if(!"".equals(matchUser.imagePath) && matchUser.imagePath != null){
			ImageLoader.getInstance().displayImage(matchUser.imagePath, otherHead); //显示头像
		}else{
			otherHead.setImageResource(R.drawable.default_other_head);
		}
		// Shows the nickname, falling back to the user name only when the nickname is null.
		otherName.setText(matchUser.nickName == null ? matchUser.userName : matchUser.nickName);
	    tvTimeCount = (TextView)findViewById(R.id.tv_time);
	    tvStem = (TextView)findViewById(R.id.tv_stem);
	    optionListView = (ListView) findViewById(R.id.lv_options);
	    progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
	    screenWith = ScreenUtils.getScreenWidth(this);
	    ScreenUtils.changeWH(progressLayout, screenWith-40, 20);
	}
	
	private void addProgress(int color){
		// Integer division splits the width among the questions: with screenWith 1080 and 10
		// questions each segment is (1080-85)/10 = 99. The question list must be non-empty here.
		int with = (screenWith - 85)/testsEntitys.size();
        LinearLayout layout1 = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.MATCH_PARENT);
        layout1.setBackgroundColor(getResources().getColor(color));
        layout1.setLayoutParams(params);
        progressLayout.addView(layout1);
        // Blocks further clicks so a question is counted once; initView re-enables the list only
        // if another question remains.
        optionListView.setEnabled(false);
        if(color == RESULT_NULL){
        	// A timed-out question stores an empty string so the list keeps exactly one entry per
        	// question.
        	resultList_mine.add("");
        }else if(color == RESULT_RIGHT){
        	resultList_mine.add(selectOption);
        	rightCount_mine++;
        }else if(color == RESULT_ERROR){
        	resultList_mine.add(selectOption);
        }
		currentIndex++;
		if(currentIndex == testsEntitys.size()){ //全部答完
			// startTime is set when the first question is shown; integer division by 1000
			// truncates, so a difference of 65400 becomes 65.
			allTime_mine = (TimeUtil.getDateForLong() - startTime) / 1000;
			//上传原始数据
			String jsonString = null;
			try {
				JSONObject valuePairs = new JSONObject();
	    		valuePairs.put("nickname", Constant.userInfo.nickName); //个人成绩
	    		valuePairs.put("username", Constant.userInfo.userName);
	    		valuePairs.put("mobile", Constant.userInfo.mobile);
	    		valuePairs.put("grade", gradeName);
	    		valuePairs.put("subject", subjectName);
	    		int isWin = rightCount_mine < rightCount_other ? 0 : 1;
	    		valuePairs.put("isWin", isWin); //不考虑相等，默认认为相等即为赢
	    		valuePairs.put("myImgPath", Constant.userInfo.imagePath);
	    		valuePairs.put("myTime", allTime_mine);
	    		valuePairs.put("myScore", rightCount_mine);
	    		valuePairs.put("pkNickname", matchUser.nickName); //PK 对手成绩
	    		valuePairs.put("pkUsername", matchUser.userName);
	    		valuePairs.put("pkImgPath", matchUser.imagePath);
	    		valuePairs.put("pkUserTime", allTime_other);
	    		valuePairs.put("pkScore", rightCount_other);
	    		jsonString = valuePairs.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new SubmitResultTask().execute(jsonString);
		}
	}
	//完成跳转
	private void complete(String code){
		Intent intent = new Intent();
		if(allTime_mine < allTime_other){
			intent.setClass(this, WaittingForResultActivity.class);
		}else{
			intent.setClass(this, CompareResultActivity.class);
		}
		intent.putExtra("CODE", code);
		intent.putExtra("PK_TYPE", pkType);
		intent.putExtra("MATCH_USER", matchUser);
		intent.putExtra("RIGHT_COUNT_MINE", rightCount_mine);
		intent.putExtra("RIGHT_COUNT_OTHER", rightCount_other);
		intent.putExtra("TIME_MINE", allTime_mine);
		intent.putExtra("TIME_OTHER", allTime_other);
		intent.putStringArrayListExtra("RESULT_LIST_MINE", resultList_mine);
		intent.putStringArrayListExtra("RESULT_LIST_OTHER", resultList_other);
		// The question list travels as a serializable ArrayList in a bundle merged into the same
		// intent.
		Bundle bundle = new Bundle();
		bundle.putSerializable("TESTS", testsEntitys);
		intent.putExtras(bundle);
    	startActivity(intent);
    	finish();
		
	}
	//提交答题结果
	class SubmitResultTask extends AsyncTask<String, Void, Boolean>{
		String code = "";
		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			try {
				System.out.println("提交做题结果  = " + params[0]);
				String pkDetailJson = HttpUtils.doPost(Constant.POST_IP + "pk/create/pkresult.json", params[0]);
				JSONObject obj = new JSONObject(pkDetailJson);
				code = obj.getString("code");
				b = true;
				} catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean result) {
		    if(result){
		    	complete(code);
		    }
			super.onPostExecute(result);
		}
	}
    
    //*******************************取对手PK 试题并初始化界面***********************************
	private void getExercises(String gradeName, String subjectName){
		String jsonString = null;
		try {
			JSONObject valuePairs = new JSONObject();
			valuePairs.put("grade", gradeName);
			valuePairs.put("subject", subjectName);
			jsonString = valuePairs.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetExerciseTask().execute(jsonString);
};
class GetExerciseTask extends AsyncTask<String, Void, Boolean>{
		private String exerciseJson;
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(ContendActivity.this, "数据加载中... ");
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String jsonParam = params[0];
			boolean b = false;
			// Drops questions from any earlier fetch before the new ones are added.
			if(!testsEntitys.isEmpty()){
				testsEntitys.clear();
			}
			try {
				exerciseJson = HttpUtils.doPost(Constant.POST_IP + "pk/get/pkquestions.json", jsonParam);
				System.out.println("获取试题==   param ==" + jsonParam);
				System.out.println("获取试题结果 === " + exerciseJson);
    			JSONArray jsonArray = new JSONArray(exerciseJson);
    			for(int i = 0;i<jsonArray.length();i++){
    				testsEntitys.add(JsonUtil.getEntityFromJson(jsonArray.getString(i), ExerciseEntity.class));
    			}
	    		
	    		// Opponent data is generated only for a non-empty list, since randomTime and
	    		// productRightCount pass the question count to nextInt, which requires a positive
	    		// bound.
	    		if(!testsEntitys.isEmpty()){
	    			allTime_other = randomTime(); //获得对方答题时间
	    			rightCount_other = productRightCount(testsEntitys); //答对数量
	    			resultList_other = productResult(testsEntitys,rightCount_other);
	    		}
				
	    		// An empty array still counts as success: the countdown then gets zero length and
	    		// initView shows nothing.
	    		b = true;
				} catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
		    if(result){
		    	// Reset just before the countdown starts, so elapsed time is measured from the
		    	// moment the first question appears.
		    	currentIndex = 0;
		    	startTime = TimeUtil.getDateForLong();
		    	timeCount = new TimeCount((testsEntitys.size()) * 20 * 1000, 1000);//开始进行计时。总时间20*试题数量，时间节点为1秒
		        timeCount.start();
				initView(currentIndex);
		    }
			super.onPostExecute(result);
		}
	}
    
    
    //**********************************答题界面初始化，取试题选项***************************************
private void initView(int index){
	// Does nothing once every question is recorded, which leaves the list disabled after the last
	// answer.
	if(currentIndex < testsEntitys.size()){
		optionListView.setEnabled(true);
		selectOption = null;
		exerciseEntity = testsEntitys.get(index);
		new TextViewUtil(this,tvStem,StringUtil.trim(exerciseEntity.getStem())).initData();
		if(!options.isEmpty()){
			options.clear();
		}
    	try {
    		JSONArray jsonArray = new JSONArray(StringUtil.trim(exerciseEntity.getOption()));
    		for(int i = 0;i<jsonArray.length();i++){
    			JSONObject object = (JSONObject) jsonArray.get(i);
    			OptionBean optionBean = new OptionBean();
    			optionBean.setOptionKey(object.getString("optionKey"));
    			optionBean.setOptionValue(object.getString("optionValue"));
    			options.add(optionBean);
    		}
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// A fresh adapter per question, so the highlight state from the previous question is not
    	// carried over.
    	optionAdapter = new ContentOptionAdapter(this, options);
    	optionListView.setAdapter(optionAdapter);
    	ListViewUtility.setListViewHeightBasedOnChildren(optionListView);
    	optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				selectOption = options.get(arg2).getOptionKey();
				// Highlights the correct key and, if different, the chosen one, before the next
				// question replaces the adapter.
				optionAdapter.setRightOption(selectOption,exerciseEntity.getAnswer());
				if(selectOption.equals(exerciseEntity.getAnswer())){
					addProgress(RESULT_RIGHT);
				}else{
					addProgress(RESULT_ERROR);
				}
				System.out.println("currentIndex  =   " + currentIndex);
				// currentIndex was already advanced inside addProgress, so this shows the next
				// question straight away.
				initView(currentIndex);
		
			}
    		
    	});
	}
}
    
    //**********************************计算我的PK 对手成绩**********************************************
    /* 生成对方随机答题时间,随机区间第七成到第十成
     * */
    private long randomTime(){
    	// With 10 questions, max is 10 and min is (int)7.0 = 7; nextInt(10) gives 0..9, % 4 gives
    	// 0..3, so s is 7..10 and the result is 70..100. With one question min is 0 and the result
    	// is always 0.
    	int max = testsEntitys.size();
    	int min = (int) (testsEntitys.size() * 0.7);
    	
    	Random random = new Random();
    	int s = random.nextInt(max) % (max - min + 1) + min;
       return testsEntitys.size()*s;
    }
    
    /**
     * 生成对方随机答对数量
     */
    private int productRightCount(ArrayList<ExerciseEntity> testList){
    	// With 10 questions, min is 6 and nextInt(10) % 5 gives 0..4, so the count is 6..10 and
    	// never exceeds the question count, which productResult relies on when it draws that many
    	// distinct indexes.
    	int max = testList.size();
    	int min = (int) (testList.size() * 0.6);
    	Random random = new Random();
    	int s = random.nextInt(max) % (max - min + 1) + min;
    	return s;
    }

    /**
     * 为每道题生成对方的选项：随机 count 道题选正确答案，其余随机选一个错误选项
     */
    private ArrayList<String> productResult(ArrayList<ExerciseEntity> testList,int count){
    	ArrayList<String> result = new ArrayList<String>();
    	// Picks count distinct question indexes from 0..size-1; those questions get the correct
    	// answer.
    	List<Integer> indexes = randomArray(0, testList.size()-1, count);
        for(int i = 0;i < testList.size();i++){
        	//从已有正确结果的题目中选中答对的题，否则答错
        	if(indexes.contains(i)){
        		result.add(testList.get(i).getAnswer());
        	}else{
        		// The wrong answer is drawn at random from every option key except the correct
        		// one.
        		List<String> optionList = new ArrayList<String>();
        		try {
        			JSONArray jsonArray = new JSONArray(StringUtil.trim(testList.get(i).getOption()));
        			for(int j = 0;j<jsonArray.length();j++){
        				JSONObject object = (JSONObject) jsonArray.get(j);
        				if(!testList.get(i).getAnswer().equals(object.getString("optionKey"))){
        					optionList.add(object.getString("optionKey"));
        				}
        			}
        		} catch (JSONException e) {
        				e.printStackTrace();
        			}
        			Random rnd = new Random();
        			int n =rnd.nextInt(optionList.size()); 
        			result.add(optionList.get(n));
            }
        } 
        return result;
    }
    /**
     * @param min 最小数
     * @param max 最大数 注意参数写反程序不会报错 会返回 null; 
     * @param n   随机个数
     * @return 给定区间中随机n个不重复的数
     */
    public static List<Integer> randomArray(int min,int max,int n){
    	System.out.println(min + " == " + max + "  ==  " + n);
    	System.out.println("随机不重复    开始");
        int len = max-min+1;
        List<Integer> randomList = null;
        if(max < min || n > len){
            return null;
        } else{
            // source holds min..max. Each pick takes a random slot among the first len, then moves
            // the last unused value into that slot and shrinks len, so no value repeats; n of 0
            // returns an empty list.
            int[] source = new int[len];
            for (int i = min; i < min+len; i++){
            	source[i-min] = i;
            }
            int index = 0;
             randomList = new ArrayList<Integer>();
            Random rd = new Random();
            for (int i = 0; i < n; i++) {
                // len-- is a post-decrement, so the modulus uses the current len and source[len]
                // below is the last still-unused slot. For min 0 and max 3, source is [0,1,2,3];
                // picking index 1 yields 1 and leaves [0,3,2,3], and the next pick comes from the
                // first three slots. Math.abs is needed because nextInt() can be negative.
                index = Math.abs(rd.nextInt() % len--);
                randomList.add(source[index]);
                source[index] = source[len];
            } 
        } 
        System.out.println("随机不重复    结束");
        return randomList;
    }
    //计时器
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvTimeCount.setText("0");
            // Copied before the loop because each addProgress call increments currentIndex; with
            // 10 questions and 4 answered this records exactly 6 blanks, and the last one triggers
            // submission.
            int index = currentIndex;
            for(int i = 0;i<testsEntitys.size()-index;i++){
            	addProgress(RESULT_NULL);
            }
            System.out.println("我做题结果数量   =  " + resultList_mine.size());
            timeCount.cancel();
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
        	// Integer division shows the remaining time truncated to whole seconds.
        	tvTimeCount.setText(millisUntilFinished / 1000 + "");
        }
        
    }
    @Override
    protected void onDestroy() {
    	// Cancelling stops onTick and onFinish from updating views or submitting after the
    	// activity is destroyed.
    	if(timeCount != null){
    		timeCount.cancel();
    	}
    	super.onDestroy();
    }
	 }

/*
 * Shows one answered exercise: the stem, difficulty stars, the option list with the correct and
 * chosen answers, the analysis text and an optional audio explanation. onCreate reads the
 * exercise, the chosen option and a mode index from the Intent, builds the Player and sets the
 * title from the mode. findView must run before initView, because initView writes into the views
 * findView looks up. GetStatisticTask then fetches how many people answered this question and how
 * many got it right, and fills in the accuracy line on the UI thread. The radio layout's tag holds
 * its current state, which onClick reads to decide whether to start or pause playback.
 */
package com.valtetro.goodstudent.middle.ui;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.ListViewUtility;
import com.valtetro.goodstudent.middle.util.Player;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TextViewUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseInfoActivity extends BaseActivity implements View.OnClickListener{

    private final String      TAG           = "ExerciseInfoActivity";
    private TextView          tvStem;
    private ListView          optionListView;
    private ViewGroup         starLayout;
    private RelativeLayout    layoutAnalyzeCard;
    private TextView          tvRightAnswer;
    private TextView          tvSelectedAnswer;
    private TextView          tvSelectedTitle;
    private TextView          tvAnalyze;
    private TextView          tvAccuracy;
    private TextView          tvAccurTitle;
    private View radioLayout;
    private ImageView ivRadio;
    private TextView tvRadio;
    
    private List<OptionBean> options       = new ArrayList<OptionBean>();
    private ContentOptionAdapter optionAdapter;

    
    private ExerciseEntity    exerciseEntity;
    private String            selectedOption;// 选择的答案
    private int               activity_type;                        // -2:收藏;-1:做题历史;其余:PK 试题序号(从 0 起)
    /**
     * These values are stored as the radio layout's tag; RADIO_PLAY means audio is idle and the
     * next tap starts it.
     */
    private final int RADIO_PLAY = 0;
    private final int RADIO_PAUSE = 1;
    private Player player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_exercise_info);
        MyApplication.getInstance().addActvity(this);
        Constant.addActvity(this);

        // The keys must match the caller's extras. SELECTED_OPTION must be present, even if empty,
        // because initView calls equals on it. A missing TEST_INDEX defaults to 0, so the title
        // reads "答案解析( 1 )".
        exerciseEntity = (ExerciseEntity) this.getIntent().getSerializableExtra("EXERCISE_ENTITY");
        selectedOption = this.getIntent().getStringExtra("SELECTED_OPTION");
        activity_type = this.getIntent().getIntExtra("TEST_INDEX", 0);
        
        this.hideBtnRight();
        
		// On completion the button is reset to its play state, so the next tap starts playback
		// again from the URL.
		MediaPlayer.OnCompletionListener MyCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "播放完成");
				setRadioStatus(RADIO_PLAY);
			}
		};
		
		player = new Player(MyCompletionListener);

        // For a PK question the title shows the 1-based number: activity_type 2 gives "答案解析( 3 )".
        if (activity_type == -1)
            this.setTitle("做题历史");
        else if (activity_type == -2)
            this.setTitle("收藏");
        else
            this.setTitle("答案解析( " + (activity_type + 1) + " )");
        findView();
        initView();
        // 获取其它考生做题信息
        new GetStatisticTask().execute(exerciseEntity.getCode());
    }
    
	@Override
	protected void onDestroy() {
		// Stops playback so audio does not go on after the screen is destroyed.
		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}


    private void findView() {
    	this.getBtn_Left().setOnClickListener(this);
        starLayout = (ViewGroup) findViewById(R.id.ll_stars);
        tvStem = (TextView) findViewById(R.id.tv_stem);
        optionListView = (ListView) findViewById(R.id.lv_options);

        layoutAnalyzeCard = (RelativeLayout) findViewById(R.id.rl_answerCard);
        tvRightAnswer = (TextView) findViewById(R.id.tv_right_answer);
        tvSelectedTitle = (TextView) findViewById(R.id.tv_selectedTitle);
        tvSelectedAnswer = (TextView) findViewById(R.id.tv_selected_answer);
        tvAccuracy = (TextView) findViewById(R.id.tv_accuracy);
        tvAccurTitle = (TextView) findViewById(R.id.tv2);
        tvAnalyze = (TextView) findViewById(R.id.tv_analyze);
        
        radioLayout = findViewById(R.id.layout_radio);
        radioLayout.setOnClickListener(this);
        ivRadio = (ImageView) findViewById(R.id.iv_radio);
        tvRadio = (TextView) findViewById(R.id.tv_radio);
        // Sets the initial tag before any click can happen, because onClick parses the tag and
        // would fail on a null one.
        this.setRadioStatus(RADIO_PLAY);
    }
    
	/**
	 * Changes label, icon and tag together, so the tag read in onClick always matches what the
	 * user sees; any other value leaves the views unchanged.
	 */
	public void setRadioStatus(int num) {
		switch (num) {
		case RADIO_PLAY:
			tvRadio.setText("专家语音解析");
			radioLayout.setTag(RADIO_PLAY);
			ivRadio.setImageResource(R.drawable.ic_radio_start);
			break;
		case RADIO_PAUSE:
			tvRadio.setText("停止");
			radioLayout.setTag(RADIO_PAUSE);
			ivRadio.setImageResource(R.drawable.ic_radio_pause);
			break;
		}
	}

    private void initView() {
        // 题目内容
        new TextViewUtil(this, tvStem, StringUtil.trim(exerciseEntity.getStem())).initData();
        // 生成选项列表
        if (!options.isEmpty())
             options.clear();
        starLayout.removeAllViews();
        int count = 1;
        // getStar must hold a numeric string; Integer.parseInt throws NumberFormatException
        // otherwise, here and below.
        Log.i(TAG, "该题的难易度  ===   "+Integer.parseInt(exerciseEntity.getStar()));
        Log.i(TAG, "当前题code  ===   "+exerciseEntity.getCode());
        /**
         * 难易度为0时按1显示
         */
        if (Integer.parseInt(exerciseEntity.getStar()) == 0) {
			count = 1;
		} else {
			count = Integer.parseInt(exerciseEntity.getStar());
		}
        // Adds one star image per difficulty level, so star "3" gives three stars and "0" still
        // gives one.
        ImageView[] is = new ImageView[count];
        for (int i = 0; i < is.length; i++) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            is[i] = img;
            img.setImageResource(R.drawable.ic_star);
            starLayout.addView(img);
        }
        Log.i(TAG, "选项json  =  "+exerciseEntity.getOption());
        try {
            // The option field is a JSON array of objects with optionKey and optionValue. If an
            // entry is malformed, parsing stops at that index and the options already added are
            // kept.
            JSONArray jsonArray = new JSONArray(StringUtil.trim(exerciseEntity.getOption()));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                OptionBean option = new OptionBean();
                option.setOptionKey(obj.getString("optionKey"));
                option.setOptionValue(obj.getString("optionValue"));
                options.add(option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionAdapter = new ContentOptionAdapter(this, options);
        optionListView.setAdapter(optionAdapter);
        ListViewUtility.setListViewHeightBasedOnChildren(optionListView);

        // 显示答案和解析
        optionAdapter.setRightOption(selectedOption, exerciseEntity.getAnswer());
        // The audio button is shown only when the exercise has a non-empty audio URL.
        if (exerciseEntity.getAudio() != null && !exerciseEntity.getAudio().equals("")) {
        	radioLayout.setVisibility(View.VISIBLE);				
		}else {
			radioLayout.setVisibility(View.GONE);		
		}
        tvRightAnswer.setText(exerciseEntity.getAnswer());
        // With no selection, favourites mode (-2) hides the "selected" title entirely, and the
        // other modes show "您未选择". The answer text is cleared in both cases.
        if (selectedOption.equals("")) {
            if (activity_type == -2)
                tvSelectedTitle.setVisibility(View.GONE);
            else
                tvSelectedTitle.setText("您未选择");
            tvSelectedAnswer.setText("");
        } else
            tvSelectedAnswer.setText(selectedOption);
        Log.i(TAG, "解析内容 = "+StringUtil.trim(exerciseEntity.getAnalyzeToString()));
        new TextViewUtil(this, tvAnalyze, StringUtil.trim(exerciseEntity.getAnalyzeToString())).initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.base_btn_back:
        	finish();
            break;
        case R.id.layout_radio:
			// The tag was stored as a boxed Integer, so it is read back through its string form.
			switch (Integer.valueOf(view.getTag().toString())) {
			case RADIO_PLAY:
				setRadioStatus(RADIO_PAUSE);
				// playUrl runs on a separate thread, off the main thread. Any exception is only
				// printed, and the button stays in its stop state.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							player.playUrl((exerciseEntity.getAudio()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				case RADIO_PAUSE:
					setRadioStatus(RADIO_PLAY);
					// After a pause the button returns to the play state, so the next tap calls
					// playUrl again rather than resuming.
					player.pause();
					break;
				}
			break;
        default:
        }
    }
    
	/*获取统计信息接口 */
	class GetStatisticTask extends AsyncTask<String, Void, Boolean> {
		private String response;
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean ok = false;
			// For example, code "123" gives POST_IP + "question/123/doquestion/stat.json".
			String getUrl = Constant.POST_IP + "question/" + params[0]
					+ "/doquestion/stat.json";
			Log.i(TAG,"获取统计数据   =  "+getUrl);
			try {
				response = HttpUtils.get(getUrl);
				// ok becomes true only when the GET returns without throwing. Any of the caught
				// exceptions leaves it false, and onPostExecute then changes nothing.
				ok = true;
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ok;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// A "no content" or empty response counts as having no statistics, so the accuracy
				// views are left as laid out.
				if (!"no content".equals(response) && !""           .equals(response)) 
					try {
						JSONObject json = new JSONObject(response);
						int total = json.getInt("totalTime");
						int right = json.getInt("rightTime");
						DecimalFormat df = new DecimalFormat("0");
						// For example, total 8 and right 6 give 0.75, which times 100 formats as
						// "75". The "0" pattern rounds to a whole percent.
						float a = (float) right/total;
						String rate = df.format(a*100);
						tvAccurTitle.setVisibility(View.VISIBLE);
						tvAccuracy.setVisibility(View.VISIBLE);
						tvAccuracy.setText("该题："+total+"人解答，"+right+"人答对，正确率为"+rate+"%");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			super.onPostExecute(result);
		}
	}
}

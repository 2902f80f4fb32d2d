/*
 * Lists the user's practice history in two tabs, right answers and error answers, and opens the
 * detail of a tapped question. Each tab selection starts a GetHistoryTask that fetches page 1 with
 * 10 items. It replaces the ListView's adapter with the reply's "content" array and installs a
 * click listener holding that same array. A tap builds a {"code": ...} body from the row's
 * questionCode and starts GetExerciseTask. That task posts the body, parses an ExerciseEntity and
 * opens ExerciseInfoActivity with the row's saved answer.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.HistoryExerciseAdapter;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryExerciseActivity extends BaseActivity implements View.OnClickListener  {

    private final String TAG = "HistoryExerciseActivity";

    /**
     * Path segments that choose which history list the server returns.
     */
    private final String HISTORY_RIGHT = "right";

    private final String HISTORY_ERROR = "error";

    private ListView lvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_history_exercise);
        MyApplication.getInstance().addActvity(this);
        initView();
    }

    private void initView() {
        setTitle("我的做题历史");
        hideBtnRight();
        getBtn_Left().setOnClickListener(this);

        lvHistory = (ListView) findViewById(R.id.lv_history);

        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_tab_bar);
        // Loads the right tab once at start. The listener is attached afterwards and reacts only
        // to later check changes, so this first load does not come from it.
        new GetHistoryTask().execute(Constant.userLogin.getUserInfo().getUserName(), HISTORY_RIGHT, "1", "10");
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb_right:
                    new GetHistoryTask().execute(Constant.userLogin.getUserInfo().getUserName(),
                            HISTORY_RIGHT, "1", "10");
                    break;
                case R.id.rb_error:
                    new GetHistoryTask().execute(Constant.userLogin.getUserInfo().getUserName(),
                            HISTORY_ERROR, "1", "10");
                    break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.base_btn_back:
            finish();
            break;
        }
    }

    class GetHistoryTask extends AsyncTask<String, Void, Boolean> {

        private String historyJson;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            // params are, in order, the user name passed from initView, the type, the page and the
            // page size, all strings. For example "u1", "right", "1", "10" gives POST_IP +
            // my/syncoach/u1/right/1/10/find.json.
            String mobile = params[0];
            String type = params[1];
            String cp = params[2];
            String pSize = params[3];
            try {
                // 获取历史记录
                
                String url = Constant.POST_IP + "my/syncoach/" + mobile + "/" + type + "/" + cp
                        + "/" + pSize + "/" + "find.json";
                Log.i(TAG, "查找历史题   " + type + " ===    " + url);
                historyJson = HttpUtils.get(url);
                Log.i(TAG, "查找历史题   " + type + " ===    " + historyJson);
                b = true;
            } catch (HttpUtils.ApiException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    // The reply must be an object with a "content" array. A parse failure is
                    // logged, and the list keeps whatever adapter it already had.
                    JSONObject object = new JSONObject(historyJson);
                    final JSONArray jsonArray = (JSONArray) object.get("content");
                    HistoryExerciseAdapter adapter = new HistoryExerciseAdapter(HistoryExerciseActivity.this, jsonArray);
                    lvHistory.setAdapter(adapter);
                    
                    // The listener is replaced on each load and captures this load's jsonArray, so
                    // a row position indexes the array behind the rows now shown.
                    lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            
                                try {
                                    String gradecode = PreferenceUtils.getPrefString(HistoryExerciseActivity.this,"default_grade_code","");
                                    Stage_Grade_Service.getInstance().getGradeName(gradecode);
                                    
                                    // Each row needs questionCode and answer. A missing field
                                    // throws JSONException, which is logged, and no request
                                    // starts. The answer is passed through unchanged as
                                    // SELECTED_OPTION.
                                    JSONObject object = (JSONObject) jsonArray.get(position);
                                    String questionCode = object.getString("questionCode");
                                    String selected = object.getString("answer");
                                    JSONObject valuePairs = new JSONObject();
                                    valuePairs.put("code", questionCode);
                                    String jsonString = valuePairs.toString();
                                    new GetExerciseTask()
                                            .execute(jsonString, selected);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed load shows no rows of the tab shown before.
                lvHistory.setAdapter(null);
                MyToast.showShort(HistoryExerciseActivity.this, "网络加载数据失败");
            }
            super.onPostExecute(result);
        }
    }
    
    class GetExerciseTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Both are set in doInBackground and read in onPostExecute on the UI thread.
         */
        private ExerciseEntity exerciseEntity;
        private String selected;
        
        @Override
        protected void onPreExecute() {
            // The dialog opened here is closed at the end of onPostExecute on both outcomes.
            DialogUtil.showProgressDialog(HistoryExerciseActivity.this, "数据加载中... ");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            String jsonParam = params[0];
            selected = params[1];
            // Only IOException is caught. On failure, or a reply that does not parse, b stays false
            // and no detail screen opens.
            try {
                String exerciseJson = HttpUtils.doPost(Constant.POST_IP + "find/single-answer.json", jsonParam);
                exerciseEntity = JsonUtil.getEntityFromJson(exerciseJson, ExerciseEntity.class);
                b = exerciseEntity != null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Opens the detail screen with the fetched entity, the row's saved answer and a
                // TEST_INDEX of -1.
                Intent intent = new Intent(HistoryExerciseActivity.this, ExerciseInfoActivity.class);
                intent.putExtra("EXERCISE_ENTITY", exerciseEntity);
                intent.putExtra("SELECTED_OPTION", selected);
                intent.putExtra("TEST_INDEX", -1);
                startActivity(intent);
            } else {
                MyToast.showShort(HistoryExerciseActivity.this, "网络加载数据失败");
            }
            // Closed only after the activity start or the toast, so the dialog covers the whole
            // request.
            DialogUtil.closeProgressDialog();
            super.onPostExecute(result);
        }
    }

}

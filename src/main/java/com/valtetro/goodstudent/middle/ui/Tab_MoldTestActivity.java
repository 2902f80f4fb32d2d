/*
 * Lists exam papers from the server for the user's grade, subject and textbook edition, and opens
 * the chosen paper. When the view is created, getJsonString builds a request from the static login
 * state and stored default grade and subject codes. GetExaminationsTask posts that request off the
 * UI thread, parses the response into Examinations, and installs a MoldTestAdapter. Tapping a row
 * opens the result screen for a paper already done, or the exam screen otherwise. The subject,
 * gradeName and booktypeName fields set by getJsonString, and the list replaced by the task, are
 * read later in optionIntent.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.Examinations;
import com.valtetro.goodstudent.middle.bean.MoldBean;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_MoldTestActivity extends Fragment {


    private HomeActivity activity;
    /**
     * Holds the subject name, not its code. It is set by getJsonString and passed to
     * MoldTestActivity.
     */
    private String subject;
    private String booktypeName;
    private String gradeName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (HomeActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_moldtest, null);
        // Starts empty and is replaced by the parsed list when a response arrives.
        list_paper_code = new ArrayList<Examinations>();
        initView(view);
        return view;
    }


    private List<Examinations> list_paper_code;

    private void initView(View view) {
        listView_moldtest = (ListView) view.findViewById(R.id.listView_moldtest);
        TextView textView_mine_empty = (TextView) view.findViewById(R.id.textView_mine_empty);
        // Must run before any click, since it fills subject, gradeName and booktypeName for
        // optionIntent. It returns null when the user is not logged in or a default is missing,
        // and that value is handed to the task as is.
        String jsonString = getJsonString();
        new GetExaminationsTask().execute(jsonString);
        // The empty view shows while the list has no adapter or zero items, for example before the
        // response or when the response matched no paper.
        listView_moldtest.setEmptyView(textView_mine_empty);

        listView_moldtest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                optionIntent(position);
            }
        });

    }

    private final String mPageName = "Tab_MoldTestActivity";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }


    /**
     * doInBackground only performs the post and returns true unless it throws. All parsing and
     * view changes happen in onPostExecute on the UI thread.
     */
    class GetExaminationsTask extends AsyncTask<String, Void, Boolean> {
        String responseJson;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The endpoint URL is Constant.POST_IP followed by the paging path; the JSON body
                // from getJsonString is the only parameter.
                responseJson = HttpUtils.doPost(Constant.POST_IP + "examination/pagingFindExamination/4user.json",
                        params[0]);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list is replaced only when the post succeeded and the text contains "examCode".
            // A response with no papers or an error body leaves the current list and adapter
            // untouched.
            if (result && responseJson.contains("examCode")) {
                MoldBean moldBean = new MoldBean();
                List<Examinations> list = new ArrayList<Examinations>();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseJson);
                    // The paging fields are stored in moldBean, but only its examinations list is
                    // used below.
                    moldBean.setCountPage(jsonObject.getInt("countPage"));
                    moldBean.setCp(jsonObject.getInt("cp"));
                    moldBean.setItem(jsonObject.getInt("item"));
                    moldBean.setPageSize(jsonObject.getInt("pageSize"));
                    JSONArray jsonArray = jsonObject.getJSONArray("examinations");
                    // Every key read here is required; a missing or mistyped key throws
                    // JSONException and stops the loop at that entry.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Examinations examinations = new Examinations();
                        JSONObject object = jsonArray.getJSONObject(i);
                        examinations.setBookType(object.getString("bookType"));
                        examinations.setCreateAt(object.getLong("createAt"));
                        examinations.setExamCode(object.getString("examCode"));
                        examinations.setExamName(object.getString("examName"));
                        examinations.setExamTime(object.getInt("examTime"));
                        examinations.setGrade(object.getString("grade"));
                        examinations.setIsdel(object.getBoolean("isdel"));
                        examinations.setIsdo(object.getBoolean("do"));
                        examinations.setMyExamTime(object.getInt("myExamTime"));
                        examinations.setMyTotalScore(object.getInt("myTotalScore"));
                        examinations.setSubject(object.getString("subject"));
                        examinations.setTotalScore(object.getInt("totalScore"));
                        list.add(examinations);
                    }
                    moldBean.setExaminations(list);
                } catch (JSONException e) {
                    // Keeps the entries parsed before the failure. For example, if the third entry
                    // lacks "grade", the first two are still shown.
                    if (list != null) {
                        moldBean.setExaminations(list);
                    }
                    e.printStackTrace();
                }
                list_paper_code = moldBean.getExaminations();
                // A new adapter is built for each response rather than updating the old one.
                adapter = new MoldTestAdapter(list_paper_code);
                listView_moldtest.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the body for page 1 with 10 per page, for example
     * {"cp":1,"pageSize":10,"bookType":B,"grade":G,"subject":S,"username":U}, where B, G and S are
     * names looked up from the stored codes.
     */
    private String getJsonString() {
        JSONObject jsonString = new JSONObject();
        if (Constant.userLogin != null && Constant.userLogin.getLoginStatus() && Constant.userInfo != null && Constant.userInfo.gradeCode != null) {
            gradeName = Stage_Grade_Service.getInstance().getGradeName(Constant.userInfo.gradeCode);
            // Default grade and subject codes stored in preferences, with an empty string when
            // unset.
            String grade = PreferenceUtils.getPrefString(activity, "default_grade_code", "");
            String subject = PreferenceUtils.getPrefString(activity, "default_subject_code", "");
            // The textbook edition code is looked up from the selected grade and subject, then
            // turned into its name.
            String booktypeCode = Stage_Grade_Service.getInstance().getBookTypeHasSelected(grade, subject);
            booktypeName = Stage_Grade_Service.getInstance().getBookTypeNameByCode(booktypeCode);
            // The local subject is the code, and this.subject receives its name; the request below
            // sends the name.
            this.subject = Stage_Grade_Service.getInstance().getSubjectName(subject);
            // An early return here still leaves gradeName, booktypeName and this.subject assigned
            // above.
            if (grade == null || grade.equals("") || subject == null || booktypeName == null) {
                return null;
            }
            try {
                jsonString.put("cp", 1);
                jsonString.put("pageSize", 10);
                jsonString.put("bookType", booktypeName); // 教材版本
                // The request sends names here, not codes, matching what is later passed to
                // MoldTestActivity.
                jsonString.put("grade", gradeName);// 根据年级
                jsonString.put("subject", this.subject);// 根据科目
                jsonString.put("username", Constant.userInfo.userName);
                return jsonString.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Holds the given list reference as is; getCount and getView read it directly.
     */
    class MoldTestAdapter extends BaseAdapter {
        private List<Examinations> list;

        public MoldTestAdapter(List<Examinations> list) {
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through the ViewHolder kept in the view's tag, so findViewById runs
         * only when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_examination, parent, false);
                holder.textView_item_score = (TextView) convertView.findViewById(R.id.textView_item_score);
                holder.textView_item_stem = (TextView) convertView.findViewById(R.id.textView_item_stem);
                holder.textView_item_time = (TextView) convertView.findViewById(R.id.textView_item_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView_item_stem.setText(list.get(position).getExamName());
            // Integer division turns examTime into whole hours: 90 gives 1 and 30 gives 0.
            holder.textView_item_time.setText("规定时间：" + list.get(position).getExamTime() / 60 + "小时");
            holder.textView_item_score.setText("最近分数：" + list.get(position).getMyTotalScore());
            return convertView;
        }

        class ViewHolder {
            private TextView textView_item_stem;
            private TextView textView_item_time;
            private TextView textView_item_score;
        }
    }

    /**
     * Reads list_paper_code at the tapped position, which matches the adapter rows because the
     * adapter was built on that same list.
     */
    private void optionIntent(int position) {
        Intent intent;
        // Papers already done open HandSubmitActivity, and the rest open MoldTestActivity to take
        // the exam.
        if (list_paper_code.get(position).isIsdo()) {// 是否做过这个试题
            intent = new Intent(activity, HandSubmitActivity.class);
            intent.putExtra("examCode", list_paper_code.get(position).getExamCode());
            intent.putExtra("examName", list_paper_code.get(position).getExamName());
            // totalScore is sent as a String by concatenating it with "".
            intent.putExtra("totalScore", list_paper_code.get(position).getTotalScore() + "");
            startActivity(intent);
        } else {
            // The analytics event is recorded only when an exam is started, not when a result is
            // viewed.
            MobclickAgent.onEvent(activity, "EXAM_DO_EXAM");
            intent = new Intent(activity, MoldTestActivity.class);
            intent.putExtra("examCode", list_paper_code.get(position).getExamCode());
            intent.putExtra("examName", list_paper_code.get(position).getExamName());
            // These three names come from getJsonString, not from the tapped paper's own fields.
            intent.putExtra("subject", subject);
            intent.putExtra("grade", gradeName);
            intent.putExtra("bookType", booktypeName);
            startActivity(intent);
        }
    }

    private ListView listView_moldtest;
    private MoldTestAdapter adapter;
    private View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}

/*
 * Shows the knowledge points for the user's saved default grade and subject in a list, fetching
 * them from the server in the background and refilling the list in place. requestData reads the
 * two codes from preferences, looks up a book type, and starts GetKnowledgeTask. The task's
 * onPostExecute clears and refills the knowledgeList that the adapter reads, then resizes the
 * ListView and notifies the adapter. A load runs when the view is created and again on each
 * "SUBJECT_CHANGED" broadcast; the receiver is registered in onCreateView and unregistered in
 * onDestroyView. Tapping a row opens its video screen, and two click targets open the knowledge
 * tree or, for logged-in users whose book type is in a fixed set, a self test.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.KnowledgeAdapter;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.ListViewUtility;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导学模块
 */
public class Tab_TutorActivity extends Fragment implements View.OnClickListener{

    //统计时长
    private final String mPageName = "Tab_TutorActivity";
    private ListView lvKonwledges;
    /**
     * The adapter holds this same list instance, so each load must clear and refill it rather than
     * assign a new list, or the adapter would keep showing the old rows.
     */
    List<KnowledgeEntity> knowledgeList = new ArrayList<KnowledgeEntity>();
    private HomeActivity activity;
    private KnowledgeAdapter knowledgeAdapter;
    private ImageView iv_middle_red_note;
    /**
     * Set synchronously in requestData, before the fetch starts, and read by onClick to decide
     * whether the test screen is available for the current subject version.
     */
    private String bookType;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toturing, null);
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        activity  = (HomeActivity) getActivity();
        MyApplication.getInstance().addActvity(activity);
        //获得订阅专用的IntentFilter
        IntentFilter intentFilter = new IntentFilter();
        // While its view exists, this fragment reloads its list whenever a "SUBJECT_CHANGED"
        // broadcast reaches the hosting activity.
        intentFilter.addAction("SUBJECT_CHANGED");
        //注册一个BroadcastReceiver
        activity.registerReceiver(bReceiver, intentFilter);
        initView(view);
        return view;
    }

    /**
     * Created with the fragment, so the same instance is passed to registerReceiver in
     * onCreateView and to unregisterReceiver in onDestroyView.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //监听到广播后，刷新列表
            requestData();
        }
    };


    /**
     * Reads the saved grade and subject codes (empty string if unset), derives the book type from
     * them, and hands all three to a new GetKnowledgeTask in that order.
     */
    private void requestData() {
        String defaultSubjectCode = PreferenceUtils.getPrefString(activity, "default_subject_code","");
        Stage_Grade_Service.getInstance().getSubjectName(defaultSubjectCode);
        String defaultGradeCode = PreferenceUtils.getPrefString(activity, "default_grade_code","");
        bookType = Stage_Grade_Service.getInstance().getBookTypeWithConfig(defaultGradeCode,defaultSubjectCode);
        // Each call starts a separate task, so a broadcast during a running load starts another,
        // and each task's onPostExecute clears and refills the list in turn.
        new GetKnowledgeTask().execute(defaultGradeCode, defaultSubjectCode,bookType);
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        // The load starts before lvKonwledges and knowledgeAdapter are assigned below; this works
        // because onPostExecute is posted to the main thread and so runs only after initView has
        // returned.
        requestData();
        view.findViewById(R.id.rl_other_knowledges).setOnClickListener(this);
        lvKonwledges = (ListView) view.findViewById(R.id.lv_knowledges);
        iv_middle_red_note = (ImageView) view.findViewById(R.id.iv_middle_red_note);
        knowledgeAdapter = new KnowledgeAdapter(activity, knowledgeList);
        lvKonwledges.setAdapter(knowledgeAdapter);
        lvKonwledges.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = new Intent(activity, KnowledgeVideoActivity.class);
                // position indexes knowledgeList, the list the adapter displays, so the tapped
                // row's entity is the one passed as the "Knowledge" extra.
                intent.putExtra("Knowledge", (Serializable)knowledgeList.get(position));
                startActivity(intent);
            }
        });
        // The list is still empty at this point; the height is set again in onPostExecute after
        // each refill.
        ListViewUtility.setListViewHeightBasedOnChildren(lvKonwledges);
        iv_middle_red_note.setOnClickListener(this);
    }

    /**
     * Takes grade code, subject code and book type as params[0..2]. doInBackground only downloads
     * the raw JSON into KnowledgeJson; parsing happens on the main thread in onPostExecute.
     */
    class GetKnowledgeTask extends AsyncTask<String, Void, Boolean>{
        private  String KnowledgeJson;
        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(activity, "数据加载中...");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            String defaultGradeCode=params[0];
            String defaultSubjectCode=params[1];
            String bookType=params[2];
            String currentDate = TimeUtil.getDate_MD();
            try {
                // For subject "S1", grade "G7" and book type "B2" this yields POST_IP +
                // "knowledge/all/subject/S1/grade/G7/bookType/B2/date/" + the current date +
                // "/offset/30"; the codes are inserted without URL encoding.
                String url = Constant.POST_IP + "knowledge/all/subject/" + defaultSubjectCode + "/grade/" + defaultGradeCode + "/bookType/" + bookType + "/date/" + currentDate + "/offset/30";
                KnowledgeJson = HttpUtils.get(url);
                result = true;
            } catch (HttpUtils.ApiException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
            return result;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Closed before checking the result so the progress dialog also goes away when the
            // download failed.
            DialogUtil.closeProgressDialog();
            if (result) {
                //首先把原来的数据清空
                if(!knowledgeList.isEmpty()){
                    knowledgeList.clear();
                }
                //封装数据
                try {
                    // The body must be a top-level JSON array; anything else throws here and is
                    // handled by the catch below.
                    JSONArray jsonArray = new JSONArray(KnowledgeJson);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Every element must be an object with code, name and parentCode. A
                        // missing key throws, which stops the loop; the list is then emptied.
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        KnowledgeEntity bean = new KnowledgeEntity();
                        bean.setCode(object.getString("code"));
                        bean.setName(object.getString("name"));
                        bean.setParentCode(object.getString("parentCode"));
                        knowledgeList.add(bean);
                    }
                    // The height is recomputed from the new rows before the adapter is notified,
                    // so the ListView is sized for the refilled list.
                    ListViewUtility.setListViewHeightBasedOnChildren(lvKonwledges);
                    knowledgeAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    knowledgeList.clear();
                    ListViewUtility.setListViewHeightBasedOnChildren(lvKonwledges);
                    knowledgeAdapter.notifyDataSetChanged();
                    MyToast.show(activity, "获取数据失败", Toast.LENGTH_SHORT);
                }
            }
            super.onPostExecute(result);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name so the time spent on this tab
        // is tracked.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_other_knowledges:
                MobclickAgent.onEvent(activity,"LEARN_OTHER_KNOWLEDGE");
                Intent intent = new Intent(activity, KnowledgeTreeActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_middle_red_note:
                // A null userLogin or a false login status both count as logged out and show the
                // login prompt instead of starting the test.
                if(Constant.userLogin==null||!Constant.userLogin.getLoginStatus()){
                    showDialog("未登录状态下不能进行战斗力测试，请先进行登录！","取消","登录");
                }else{
                    // The test is offered only for these book types; the set is rebuilt on each
                    // click and compared with the bookType from the last requestData.
                    ArrayList<String> typecodes = new ArrayList<String>();
                    typecodes.add("c643e7a8c0374a74a394347033b5dd9d");
                    typecodes.add("352a6e5c2f894239881f380448faaedd");
                    typecodes.add("958e8dabd3d64834b608aa90e5cc2cfd");
                    typecodes.add("99b76efaed594877a7e8b076bf9c55c7");
                    if(!typecodes.contains(bookType)){
                        MyToast.show(activity,"当前学科版本暂无该功能，谢谢你的支持！！",Toast.LENGTH_SHORT);
                        return;
                    }
                    MobclickAgent.onEvent(activity, "ENTER_COMBAT");
                    intent = new Intent(activity, OneselfTestActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Builds a two-button dialog from a custom layout: the left button only dismisses it, the
     * right one opens LoginActivity and then dismisses it.
     */
    private void showDialog(String content, String leftStr, String rightStr){
        // 获取自定义View, 并得到其中的Button实例
        View view = View.inflate(getActivity(), R.layout.dialog_two_button, null);
        TextView tvContent = (TextView)view.findViewById(R.id.tv_content);
        tvContent.setText(content);
        Button btnLeft = (Button) view.findViewById(R.id.btn_cannel);
        btnLeft.setText(leftStr);
        Button btnRight = (Button) view.findViewById(R.id.btn_confirm);
        btnRight.setText(rightStr);
        tvContent.setText(content);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        view.findViewById(R.id.btn_cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The custom view is set after show() because AlertDialog installs its own content when
        // shown, which would replace a view set earlier.
        dialog.getWindow().setContentView(view);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView 每次都注册一次，视图销毁时注销
        activity.unregisterReceiver(bReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}

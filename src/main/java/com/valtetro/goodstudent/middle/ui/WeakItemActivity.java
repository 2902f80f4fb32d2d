/*
 * Screen that lists weak items under one knowledge point, opened with a title and a position in
 * its intent extras. initView sets the title from the extras, builds the horizontal subject strip,
 * and then binds weak_list to a WeakItemListViewAdapter. The strip's subjects come from the saved
 * default grade code, and tapping one only moves the highlighted selection. WeakItemAsync refills
 * weak_list from a JSON reply and refreshes the list, and the back button closes the screen.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.HorizontalListViewAdapter;
import com.valtetro.goodstudent.middle.adapter.WeakItemListViewAdapter;
import com.valtetro.goodstudent.middle.bean.WeakItemBean;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 薄弱知识点
 */
public class WeakItemActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView_weak_item;
    private WeakItemListViewAdapter adapter;
    /**
     * The list adapter holds this same list object, so WeakItemAsync clears and refills it in
     * place rather than replacing it. notifyDataSetChanged then shows the new rows.
     */
    private List<WeakItemBean> weak_list = new ArrayList<WeakItemBean>();
    /**
     * Kept as a field so the item click listener can move the selection on it.
     */
    private HorizontalListViewAdapter hAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_weak_item);
        initView();
    }

    private void initView() {
        getBtn_Left().setOnClickListener(this);
        //从上一页获取传值过来的标题等数据
        Bundle bundle = this.getIntent().getExtras();
        // Expects extras from the caller; WeakKnowledgeActivity puts both "position" and "title".
        // With no extras, getExtras returns null and this line throws.
        int position = bundle.getInt("position");   //知识点标题位置
        setTitle(bundle.getString("title"));

        listView_weak_item = (ListView) findViewById(R.id.listView_weak_item);
        initHorListView();
        adapter = new WeakItemListViewAdapter(this, weak_list);
        listView_weak_item.setAdapter(adapter);

    }


    private void initHorListView() {
        HorizontalListView htlv_weak_item = (HorizontalListView) findViewById(R.id.htlv_weak_item);
        String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code", "");
        // The strings returned for the saved grade become the entries of the horizontal strip.
        List<String> subjects_baseinfo = Stage_Grade_Service.getInstance().getSubjectWithConfig(gradeCode);
        hAdapter = new HorizontalListViewAdapter(this, subjects_baseinfo);
        htlv_weak_item.setAdapter(hAdapter);
        htlv_weak_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped index as selected; the notify on the next line makes the
                // strip redraw so the highlight moves.
                hAdapter.setSelectItem(position);
                hAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_btn_back:
                // The back button in the base layout closes this screen.
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 获取该知识点下面的薄弱点
     */
    class WeakItemAsync extends AsyncTask<String, Void, Boolean> {
        /**
         * onPostExecute parses this string and expects an object whose "content" is an array.
         */
        private String weakJson;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a true result from doInBackground leads to parsing; false leaves the current
            // rows as they are.
            if (result) {
                try {
                    // The list is cleared first so that running the task again replaces the rows
                    // instead of appending duplicates.
                    if (!weak_list.isEmpty()) weak_list.clear();
                    JSONArray jsonArray = (JSONArray) new JSONObject(weakJson).get("content");
                    // Each array element becomes one WeakItemBean, appended in array order. An
                    // array of 3 elements gives 3 rows.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        WeakItemBean bean = new WeakItemBean();
                        obj.get("");
                        weak_list.add(bean);
                    }
                    // The adapter is notified once after the loop rather than once for each added
                    // bean.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            super.onPostExecute(result);
        }

    }
}

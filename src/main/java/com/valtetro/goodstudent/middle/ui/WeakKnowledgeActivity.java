/*
 * Screen that lists weak knowledge points in a ListView backed by list_weak. Tapping a row opens
 * WeakItemActivity and passes the row's position and its toString text as the title. WeakKnowAsync
 * posts a request on a background thread and, back on the UI thread, shows a toast for success or
 * failure before reading the reply as JSON. The back button closes the screen.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.WeakKnowAdapter;
import com.valtetro.goodstudent.middle.bean.WeakKnowBean;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 薄弱知识点
 */
public class WeakKnowledgeActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView_weak_knowledge;
    private WeakKnowAdapter adapter;
    /**
     * Created in initView and shared with the adapter. The click handler reads the tapped entry
     * from it by position.
     */
    private List<WeakKnowBean> list_weak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_weak_knowledge);
        initView();
    }

    private void initView() {
        setTitle(R.string.title_activity_weak_knowledge);
        getBtn_Left().setOnClickListener(this);
        listView_weak_knowledge = (ListView) findViewById(R.id.listView_weak_knowledge);
        // Must exist before the adapter is built, because the adapter is handed this list object.
        list_weak = new ArrayList<WeakKnowBean>();
        adapter = new WeakKnowAdapter(this, list_weak);
        listView_weak_knowledge.setAdapter(adapter);
        listView_weak_knowledge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(WeakKnowledgeActivity.this, WeakItemActivity.class);
                Bundle bundle = new Bundle();
                // These two keys are the ones WeakItemActivity reads back from its extras.
                bundle.putInt("position", position);
                // The row's toString text becomes the next screen's title.
                bundle.putString("title", list_weak.get(position).toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        adapter.notifyDataSetChanged();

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

    //获取薄弱知识点
    class WeakKnowAsync extends AsyncTask<String, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute, which runs on the UI thread after
         * doInBackground has returned.
         */
        private String response;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Only an IOException counts as failure here. doPost returns the status line text
                // for a non-200 reply, so that text still arrives as response.
                response = HttpUtils.doPost(null, params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Shown whenever the request did not throw, before the reply is parsed.
                MyToast.showShort(WeakKnowledgeActivity.this, "访问网络成功");

                try {
                    Object obj = new JSONObject(response).get("");

                } catch (Exception e) {
                    // A reply that is not a JSON object is only logged; the success toast has
                    // already been shown.
                    e.printStackTrace();
                }

            } else {
                MyToast.showShort(WeakKnowledgeActivity.this, "访问网络失败");
            }
            super.onPostExecute(result);
        }

    }
}

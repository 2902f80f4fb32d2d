/*
 * Shows the knowledge points for the user's saved grade and subject as an expandable tree in a
 * ListView, with row buttons that open a video or an exercise. initView reads the tree JSON from a
 * preference cache keyed by grade, subject and book type; when nothing is cached,
 * GetKnowledgeTreeTask fetches it over HTTP and caches it on success. Both paths turn the JSON
 * into the flat nodes list through TreeDataProvider. The click listener inserts and removes rows
 * in that list to expand or collapse, and TreeViewAdapter draws each row from the same list.
 * Exercise taps without a login first go through showDialog.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.KnowledgeBean;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;
import com.valtetro.goodstudent.middle.bean.TreeDataProvider;
import com.valtetro.goodstudent.middle.bean.TreeElement;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
 * 其他知识点列表
 */
public class KnowledgeTreeActivity extends BaseActivity {

    private final String TAG = "KnowledgeTreeActivity";
    private ListView lvContent;                // 内容ListView
    /**
     * Visible rows in display order, with each child row placed after its parent. The adapter
     * holds this same list object, so edits here show after notifyDataSetChanged.
     */
    private List<TreeElement> nodes;
    /**
     * Parses the tree JSON; it is set either on the cached path or in the task's background work.
     */
    private TreeDataProvider provider;
    private TreeViewAdapter treeViewAdapter;

    private KnowledgeBean knowledgeBean ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_knowledge_tree);
        MyApplication.getInstance().addActvity(this);

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setTitle("其他知识点");
        hideBtnRight();

        getBtn_Left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvContent = (ListView) findViewById(R.id.lv_content);

        // Grade and subject come from the saved defaults and are empty when unset. The book type
        // is looked up for that pair, and the three values together select both the request URL
        // and the cache key.
        String defaultSubjectCode = PreferenceUtils.getPrefString(KnowledgeTreeActivity.this, "default_subject_code", "");
        String gradeCode = PreferenceUtils.getPrefString(KnowledgeTreeActivity.this, "default_grade_code", "");
        String bookType = Stage_Grade_Service.getInstance().getBookTypeWithConfig(gradeCode, defaultSubjectCode);

        // 本地缓存的知识点树
        String localKnowledges = PreferenceUtils.getPrefString(KnowledgeTreeActivity.this, gradeCode + defaultSubjectCode + bookType, null);
        // Null is the default passed above, so it means nothing was cached under this key; any
        // stored string, even an empty one, takes the local path.
        if (localKnowledges == null) {
            new GetKnowledgeTreeTask().execute(defaultSubjectCode, gradeCode, bookType);
        } else {
            // On the cached path the adapter is built right away on the UI thread.
            provider = new TreeDataProvider(KnowledgeTreeActivity.this, localKnowledges);
            nodes = provider.getDataSource();
            treeViewAdapter = new TreeViewAdapter(KnowledgeTreeActivity.this,
                    R.layout.mainframe, nodes);
            lvContent.setAdapter(treeViewAdapter);
        }

        // Each tap falls into one of three cases by row state: a leaf shows its name in a toast,
        // an expanded parent collapses and a collapsed parent expands.
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!nodes.get(position).isHasChild()) {
                    Toast.makeText(KnowledgeTreeActivity.this, nodes.get(position).getName(), Toast.LENGTH_SHORT).show();
                } else if (nodes.get(position).isExpanded()) {
                    nodes.get(position).setExpanded(false);
                    TreeElement element = nodes.get(position);
                    ArrayList<TreeElement> temp = new ArrayList<TreeElement>();
                    // The collapse scan starts at the next row and stops at the first row whose
                    // level is not deeper. Example: with levels [0,1,2,1,0] and a tap at position
                    // 0, rows 1 to 3 are collected and the scan stops at row 4.
                    int countLevel = position + 1;
                    // 收起：移除其后所有更深层级的节点
                    for (int i = countLevel; i < nodes.size(); i++) {
                        if (element.getLevel() >= nodes.get(i).getLevel()) {
                            break;
                        }
                        temp.add(nodes.get(i));
                    }
                    // removeAll matches by equals, so every occurrence of a collected element is
                    // dropped. The removed rows keep their own expanded flag, but expanding again
                    // resets children to false, so grandchildren stay hidden.
                    nodes.removeAll(temp);
                    treeViewAdapter.notifyDataSetChanged();
                } else {
                    TreeElement obj = nodes.get(position);
                    obj.setExpanded(true);
                    // Children are placed one level below the parent, whatever level they held
                    // before.
                    int level = obj.getLevel();
                    level = level + 1;
                    // Each child is inserted after the ones before it, so children [A, B, C] are
                    // shown as A, B, C.
                    for (TreeElement element : obj.getChilds()) {
                        element.setLevel(level);
                        element.setExpanded(false);
                        // Example: for a parent at position 4, children go to indices 5, 6 and 7.
                        nodes.add(position + 1 + obj.getChilds().indexOf(element), element);
                    }
                    treeViewAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * 获取知识点树任务
     */
    class GetKnowledgeTreeTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The raw response is kept so onPostExecute can cache it.
         */
        private String knowledgeJson;
        private List<KnowledgeBean> knowledges;
        /**
         * The request parameters are kept to build the cache key after the request.
         */
        private String subject;
        private String grade;
        private String bookType;

        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(KnowledgeTreeActivity.this, "数据加载中... ");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Parameters arrive in the order subject, grade, book type, matching the execute call
            // in initView.
            subject = params[0];
            grade = params[1];
            bookType = params[2];
            // It stays false on any API, IO or JSON failure, so nothing is cached and no adapter
            // is set.
            Boolean succeeded = false;
            try {
                String url = Constant.POST_IP + "knowledge/all/subject/" + subject
                        + "/grade/" + grade
                        + "/booktype/" + bookType + "/query";

                Log.i(TAG, "获取知识点树url   =  " + url);
                knowledgeJson = HttpUtils.get(url);
                Log.i(TAG, "其他知识点  = " + knowledgeJson);
                // Parsing runs here, off the UI thread, and writes the activity's provider and
                // nodes fields before onPostExecute attaches them to the list.
                provider = new TreeDataProvider(KnowledgeTreeActivity.this, knowledgeJson);
                nodes = provider.getDataSource();
                succeeded = true;

            } catch (HttpUtils.ApiException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (JSONException e3) {
                e3.printStackTrace();
            }

            return succeeded;
        }

        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed whether or not the load succeeded.
            DialogUtil.closeProgressDialog();
            if (result) {
                // The cache key is the same grade + subject + book type concatenation that
                // initView reads, so the next opening skips the network.
                PreferenceUtils.setPrefString(KnowledgeTreeActivity.this, grade + subject + bookType, knowledgeJson);
                treeViewAdapter = new TreeViewAdapter(KnowledgeTreeActivity.this,
                        R.layout.mainframe, nodes);
                lvContent.setAdapter(treeViewAdapter);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Draws each TreeElement row: its name, an icon chosen by level and state, connector lines,
     * and video and exercise buttons.
     */
    private class TreeViewAdapter extends ArrayAdapter {

        private LayoutInflater mInflater;
        private List<TreeElement> mfilelist;
        /**
         * The icon arrays are indexed by the node's level, so the plus, cut and end sets cover
         * levels 0 to 3 and the end_K set covers 0 to 4.
         */
        public int[] iconPlus = {R.drawable.plus_0, R.drawable.plus_1,
                R.drawable.plus_2, R.drawable.plus_3};
        public int[] iconCut = {R.drawable.cut_0, R.drawable.cut_1,
                R.drawable.cut_2, R.drawable.cut_3};
        public int[] iconEnd = {R.drawable.icon_end00, R.drawable.icon_end11,
                R.drawable.icon_end22, R.drawable.icon_end33};
        public int[] iconEnd_K = {R.drawable.end_0, R.drawable.end_1,
                R.drawable.end_2, R.drawable.end_3, R.drawable.end_4};

        @SuppressWarnings("unchecked")
        public TreeViewAdapter(Context context, int textViewResourceId,
                               List obj) {
            super(context, textViewResourceId, obj);
            mInflater = LayoutInflater.from(context);
            // Keeps the caller's list itself, so changes the activity makes to nodes are seen on
            // the next notifyDataSetChanged.
            mfilelist = obj;

        }

        @Override
        public int getCount() {
            return mfilelist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index rather than the element; getView reads rows from mfilelist
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Decides whether the vertical line runs on below this row. It is true only when a next
         * row exists, both rows share the same top node, and either their parent codes differ or
         * this row's parent code is not "0". For the last row it is always false.
         */
        private boolean nextHasRelation(int position) {
            boolean isFlag = false;
            TreeElement currentElement = mfilelist.get(position);
            if (getCount() - 1 != position) {
                TreeElement nextElement = mfilelist.get(position + 1);
                if (nextElement != null) {
                    if ((!currentElement.getParentCode().equals(
                            nextElement.getParentCode())
                            || !currentElement.getParentCode().equals("0"))
                            && currentElement.getTopNote().equals(
                            nextElement.getTopNote())) {
                        isFlag = true;
                    }
                }
            }

            return isFlag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not used, so every listener
            // and visibility below is set anew each time.
            View view = mInflater.inflate(R.layout.mainframe, null);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.treetext);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.line_v = view.findViewById(R.id.lineView);
            holder.line_h = view.findViewById(R.id.line_h);
            holder.videoLayout = view.findViewById(R.id.layout_video);
            holder.testLayout = view.findViewById(R.id.layout_test);
            holder.meauLayout = view.findViewById(R.id.layout_meau);
            view.setTag(holder);
            // Final so the click listeners below can read this row's element.
            final TreeElement obj = mfilelist.get(position);
            // 视频点击事件
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the code, name and parent code are copied into the entity passed to the
                    // video screen.
                    KnowledgeEntity knowledgeEntivy = new KnowledgeEntity();
                    knowledgeEntivy.setCode(obj.getCode());
                    knowledgeEntivy.setName(obj.getName());
                    knowledgeEntivy.setParentCode(obj.getParentCode());
                    Intent videoIntent = new Intent(KnowledgeTreeActivity.this, KnowledgeVideoActivity.class);
                    videoIntent.putExtra("Knowledge", knowledgeEntivy);
                    startActivity(videoIntent);
                }
            });

            // 练习点击事件
            holder.testLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KnowledgeEntity knowledgeEntity = new KnowledgeEntity();
                    knowledgeEntity.setCode(obj.getCode());
                    knowledgeEntity.setName(obj.getName());
                    knowledgeEntity.setParentCode(obj.getParentCode());
                    // Logged-in users go straight to the exercise at difficulty 1. Otherwise the
                    // dialog offers to continue without saving history or to log in.
                    if (Constant.userLogin != null && Constant.userLogin.getLoginStatus()) {
                        Intent testIntent = new Intent(KnowledgeTreeActivity.this, ExerciseActivity.class);
                        testIntent.putExtra("Knowledge", knowledgeEntity);
                        testIntent.putExtra("difficultyLevel", 1);
                        KnowledgeTreeActivity.this.startActivity(testIntent);
                    } else{
                        showDialog(knowledgeEntity,"未登录状态下，做题历史将不会记录哦，您是否继续？","继续","登录");
                    }
                }
            });

            // A continuing vertical line and the horizontal end line are exclusive: exactly one of
            // them is shown.
            if (nextHasRelation(position)) {
                holder.line_v.setVisibility(View.VISIBLE);
                holder.line_h.setVisibility(View.GONE);
            } else {
                holder.line_v.setVisibility(View.GONE);
                holder.line_h.setVisibility(View.VISIBLE);
            }

            int level = obj.getLevel();
            holder.text.setText(obj.getName());
            // A collapsed parent gets the plus icon and an expanded parent the cut icon. A leaf
            // gets end_K when chk is "true" and end otherwise; chk must be non-null for these
            // equals calls.
            if (obj.isHasChild() && (obj.isExpanded() == false)) {
                holder.icon.setImageResource(iconPlus[level]);
            } else if (obj.isHasChild() && (obj.isExpanded() == true)) {
                holder.icon.setImageResource(iconCut[level]);
            } else if (!obj.isHasChild()) {
                if (obj.getChk().equals("true")) {
                    holder.icon.setImageResource(iconEnd_K[level]);
                } else {
                    holder.icon.setImageResource(iconEnd[level]);
                }
            }
            // The video and exercise buttons show only on rows whose chk is "true".
            if (obj.getChk().equals("true")) {
                holder.meauLayout.setVisibility(View.VISIBLE);
            } else {
                holder.meauLayout.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
            View line_v;
            View line_h;
            View videoLayout;
            View testLayout;
            View meauLayout;
        }
    }
    /**
     * Two-button prompt: the left button closes the dialog and opens the exercise for the given
     * knowledge point at difficulty 1 without a login. The right button opens the login screen and
     * closes the dialog.
     */
    private void showDialog(KnowledgeEntity knowledgeEntity,String content,String leftStr,String rightStr){
        View view = View.inflate(this, R.layout.dialog_two_button, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(content);
        Button btnLeft=(Button)view.findViewById(R.id.btn_cannel);
        btnLeft.setText(leftStr);
        Button btnRight=(Button)view.findViewById(R.id.btn_confirm);
        btnRight.setText(rightStr);
        tvContent.setText(content);
        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        view.findViewById(R.id.btn_cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent testIntent = new Intent(KnowledgeTreeActivity.this, ExerciseActivity.class);
                testIntent.putExtra("Knowledge", knowledgeEntity);
                testIntent.putExtra("difficultyLevel", 1);
                startActivity(testIntent);
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(KnowledgeTreeActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();

        final Window window = dialog.getWindow();
        // The custom view is set on the window after show(), once the dialog window exists, and it
        // replaces the default AlertDialog content.
        window.setContentView(view);
    }


}

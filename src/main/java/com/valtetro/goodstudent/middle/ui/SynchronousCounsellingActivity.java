/*
 * Shows the knowledge points for the user's saved default grade and subject, and opens a video
 * screen for the one that is tapped. initView reads the codes from preferences, resolves the
 * subject name and book type through Stage_Grade_Service, binds the shared knowledgeList to the
 * adapter and starts GetKnowledgeTask. The task fetches JSON in the background, then rebuilds
 * knowledgeList in place on the UI thread, so the adapter, which holds the same list, sees the new
 * items. Back finishes the screen, and the other-knowledge row opens the knowledge tree.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.KnowledgeAdapter;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.ListViewUtility;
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
 * 同步辅导界面
 * 
 */
public class SynchronousCounsellingActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lvKonwledges;
	private KnowledgeAdapter knowledgeAdapter;
	/**
	 * Shared with knowledgeAdapter and the item click handler; it is only cleared and refilled,
	 * never replaced, so the adapter keeps pointing at the current data.
	 */
	private List<KnowledgeEntity> knowledgeList = new ArrayList<KnowledgeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_synchronous_counselling);
		MyApplication.getInstance().addActvity(SynchronousCounsellingActivity.this);
		initView();

	}

	private void initView() {
		hideBtnRight();
		getBtn_Left().setOnClickListener(this);

		// An empty string when no default is saved; those empty codes then go into the lookup and
		// the request URL as they are.
		String subjectCode = PreferenceUtils.getPrefString(this,
				"default_subject_code", "");
		String subjectName = Stage_Grade_Service.getInstance().getSubjectName(
				subjectCode);
		String gradeCode = PreferenceUtils.getPrefString(this,
				"default_grade_code", "");
		String bookType = Stage_Grade_Service.getInstance()
				.getBookTypeWithConfig(gradeCode, subjectCode);

		setTitle(subjectName + " | 同步辅导");
		findViewById(R.id.rl_other_knowledges).setOnClickListener(this);
		lvKonwledges = (ListView) findViewById(R.id.lv_knowledges);
		knowledgeAdapter = new KnowledgeAdapter(this, knowledgeList);
		lvKonwledges.setAdapter(knowledgeAdapter);
		// Called here on the still-empty list and again after each load, because the height
		// depends on the item count.
		ListViewUtility.setListViewHeightBasedOnChildren(lvKonwledges);
		lvKonwledges.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(SynchronousCounsellingActivity.this,
						KnowledgeVideoActivity.class);
				// The row position indexes knowledgeList directly, which lines up with the adapter
				// because both use the same list.
				intent.putExtra("Knowledge", (Serializable)knowledgeList.get(arg2));
				SynchronousCounsellingActivity.this.startActivity(intent);
			}
		});
		GetKnowledgeTask konwledgeTask = new GetKnowledgeTask();
		// Argument order matters: doInBackground reads grade, subject and book type as params 0, 1
		// and 2.
		konwledgeTask.execute(gradeCode, subjectCode, bookType);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_other_knowledges:
			MobclickAgent.onEvent(this, "LEARN_OTHER_KNOWLEDGE", "其他知识点");
			intent = new Intent(this, KnowledgeTreeActivity.class);
			startActivity(intent);
			break;

		case R.id.base_btn_back:
			finish();
			break;
		default:
			break;
		}

	}

	class GetKnowledgeTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Raw JSON array text, set only when the GET returns without an exception.
		 */
		private String KnowledgeJson;

		@Override
		protected Boolean doInBackground(String... params) {
			String gradeCode = params[0];
			String subjectCode = params[1];
			String bookType = params[2];
			// The month-day date from TimeUtil becomes a path segment, followed by the fixed
			// segment offset/30.
			String date = TimeUtil.getDate_MD();
			try {
				String p = Constant.POST_IP + "knowledge/all/subject/"
						+ subjectCode + "/grade/" + gradeCode + "/bookType/"
						+ bookType + "/date/" + date + "/offset/30";
				KnowledgeJson = HttpUtils.get(p);
				return true;
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The list is cleared before parsing starts; if an entry lacks code, name or
				// parentCode, the loop stops at that entry and both the height update and the
				// adapter notification are skipped.
				if (!knowledgeList.isEmpty()) {
					knowledgeList.clear();
				}
				try {
					JSONArray array = new JSONArray(KnowledgeJson);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = (JSONObject) array.get(i);
						KnowledgeEntity knowledge = new KnowledgeEntity();
						knowledge.setCode(obj.getString("code"));
						knowledge.setName(obj.getString("name"));
						knowledge.setParentCode(obj.getString("parentCode"));
						knowledgeList.add(knowledge);
					}
					// The height is recomputed from the new items before the adapter is told to
					// redraw.
					ListViewUtility
							.setListViewHeightBasedOnChildren(lvKonwledges);
					knowledgeAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
	}

}

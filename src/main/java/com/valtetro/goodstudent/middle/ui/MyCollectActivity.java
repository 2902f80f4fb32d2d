/*
 * Shows the signed-in user's saved questions for the current grade, one subject at a time, and
 * lets the user open an entry or delete several at once. Both the first setup and a tap on the
 * horizontal subject strip start GetCollectionsTask, which fetches page 1 with ten items and
 * refills collectionData, the list the collection adapter shows. The tag on the right title button
 * holds the mode. In normal mode a row tap posts the row's question code through GetExerciseTask,
 * which opens the exercise screen. In pressed mode a row tap toggles its checkbox and tracks the
 * row in results, and CollectionDeleteTask sends the codes in results and, on a success reply,
 * drops those rows locally. The lists are changed only in click handlers and onPostExecute, so all
 * list changes happen on the main thread.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.HorizontalListViewAdapter;
import com.valtetro.goodstudent.middle.adapter.MyCollectionAdapter;
import com.valtetro.goodstudent.middle.bean.CollectionBean;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;
import com.valtetro.goodstudent.middle.bean.ResponseBean;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "MyCollectActivity";
	/**
	 * Stored as the tag of btnRight and read back with Integer.valueOf(tag.toString()), so the tag
	 * is the only record of the current mode.
	 */
	private final int BTN_NORMAL = 0; // 右边按钮状态一
	private final int BTN_PRESSED = 1; // 右边按钮状态二
	/**
	 * Kept equal to results.size() by row taps, set to collectionData.size() by select-all, and
	 * reset to zero by setCheckBoxShow.
	 */
	private int checkNum = 0; // 已选中的CheckBox的个数
	private Button btnRight, btnSelectedAll, btnDelete;
	private View btnLayout;
	private HorizontalListViewAdapter hAdapter;
	private ListView lvCollections;
	private MyCollectionAdapter collectionAdapter;
	private List<CollectionBean> collectionData = new ArrayList<CollectionBean>();
	/**
	 * Rows picked for deletion; removal from here and from collectionData matches by equals.
	 */
	private ArrayList<CollectionBean> results = new ArrayList<CollectionBean>();
	private String userMobile, gradeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_collection);
		MyApplication.getInstance().addActvity(this);
		initView();
	}

	private void initView() {
		userMobile = PreferenceUtils.getPrefString(this, "user_account", null);
		String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code", null);
		// The grade name, not the code, goes into the collection URL path.
		gradeName = Stage_Grade_Service.getInstance().getGradeName(gradeCode);
		btnRight = getBtn_Right();
		btnRight.setOnClickListener(this);
		setTitle("我的收藏");
		getBtn_Left().setOnClickListener(this);

		// 两个底部按钮
		btnLayout = findViewById(R.id.layout_btn);
		btnSelectedAll = (Button) findViewById(R.id.btn_select_all);
		btnSelectedAll.setOnClickListener(this);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);

		// 学科列表
		final List<String> subjects = Stage_Grade_Service.getInstance().getSubjectWithConfig(
				gradeCode);
		// The strip positions map one-to-one onto subjects, so a clicked position indexes subjects
		// directly.
		HorizontalListView hListView = (HorizontalListView) findViewById(R.id.hlv);
		hAdapter = new HorizontalListViewAdapter(this, subjects);
		hListView.setAdapter(hAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				hAdapter.setSelectItem(arg2);
				hAdapter.notifyDataSetChanged();
				String subjectName = Stage_Grade_Service.getInstance().getSubjectName(
						subjects.get(arg2));
				// Arguments must keep this order: mobile, grade, subject, page, page size,
				// matching params[0..4] in doInBackground.
				new GetCollectionsTask().execute(userMobile, gradeName, subjectName, "" + 1, "" + 10);
				// Leaving delete mode on a subject switch clears any selection, so checked rows of
				// the old subject never reach a delete request.
				setRightBtnModel(BTN_NORMAL);
			}
		});
		// end 学科列表

		// 收藏列表
		lvCollections = (ListView) findViewById(R.id.lv_collections);
		collectionAdapter = new MyCollectionAdapter(this, collectionData);
		lvCollections.setAdapter(collectionAdapter);
		lvCollections.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2表示你所点击的选项
				
				if (Integer.valueOf(btnRight.getTag().toString()) == BTN_PRESSED) { // 处于选择删除模式
					// The cast expects each row view's tag to be the adapter's ViewHolder, which
					// gives this handler the row's checkbox.
					MyCollectionAdapter.ViewHolder holder = (MyCollectionAdapter.ViewHolder) arg1.getTag();
					holder.cb.toggle(); // 改变状态如果原来选中则不选中否则相反
					// Keyed by list position, so the map stays valid only until collectionData is
					// reloaded.
					collectionAdapter.getIsSelected().put(arg2, holder.cb.isChecked()); // 将CheckBox的选中状况记录下来
					if (holder.cb.isChecked()) { // 此CheckBox位在选中状态
						results.add(collectionData.get(arg2));
						checkNum++;
					} else {
						// Removes the first element equal to this row; checkNum falls by one.
						results.remove(collectionData.get(arg2));
						checkNum--; // 选中项数目减1
					}
					btnDelete.setText("删除 ( " + checkNum + " ) ");
					
				} else {
					try {
						// The request body is a one-key object, {"code": questionCode}; the second
						// task argument is forwarded unchanged as SELECTED_OPTION.
						JSONObject valuePairs = new JSONObject();
						valuePairs.put("code", collectionData.get(arg2).getQuestionCode());
						String jsonString = valuePairs.toString();
						new GetExerciseTask().execute(jsonString, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// end 收藏列表

		// 初始请求一次第一个学科的收藏
		String defaultSubject = Stage_Grade_Service.getInstance().getSubjectName(
				subjects.get(0));
		// subjects must be non-empty, because get(0) just above throws IndexOutOfBoundsException
		// on an empty list.
		new GetCollectionsTask().execute(userMobile, gradeName, defaultSubject, "" + 1, "" + 10);
		setRightBtnModel(BTN_NORMAL);
	}

	/**
	 * Normal mode also drops the selection through setCheckBoxShow(false); pressed mode only
	 * relabels and shows the bottom bar, so callers reveal the checkboxes first. Any other value
	 * is ignored.
	 */
	private void setRightBtnModel(int model) {
		switch (model) {
		case BTN_NORMAL:
			btnRight.setText("删除");
			btnRight.setTag(BTN_NORMAL);
			setCheckBoxShow(false);

			btnLayout.setVisibility(View.GONE);
			break;
		case BTN_PRESSED:
			btnRight.setText("取消");
			btnRight.setTag(BTN_PRESSED);
			btnDelete.setText("删除");
			btnLayout.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

	/**
	 * 是否显示checkbox
	 */
	private void setCheckBoxShow(boolean flag) {
		// Only views now attached to the list are touched; rows bound later take their state from
		// the adapter after notifyDataSetChanged.
		for (int i = 0; i < lvCollections.getChildCount(); i++) {
			MyCollectionAdapter.ViewHolder vHollder = (MyCollectionAdapter.ViewHolder) lvCollections.getChildAt(i).getTag();
			vHollder.cb.setVisibility(flag ? View.VISIBLE : View.GONE);
			vHollder.cb.setSelected(false);
			collectionAdapter.initDate();
		}
		// Selection bookkeeping is reset whether checkboxes are being shown or hidden.
		results.clear();
		checkNum = 0;
		collectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.base_btn_right: // 删除
			switch (Integer.valueOf(v.getTag().toString())) {
			case BTN_NORMAL: // 显示checkbox
				// Checkboxes are revealed before the mode switch, since
				// setRightBtnModel(BTN_PRESSED) does not show them.
				setCheckBoxShow(true);
				setRightBtnModel(BTN_PRESSED);
				break;
			case BTN_PRESSED:
				setRightBtnModel(BTN_NORMAL);
				break;

			default:
				break;
			}
			break;
		case R.id.btn_select_all: // 全选
			// results is replaced with every loaded row, so checkNum can be set straight from
			// collectionData.size().
			if (!results.isEmpty())
				results.clear();
			results.addAll(collectionData);

			for (int i = 0; i < lvCollections.getChildCount(); i++) {
				MyCollectionAdapter.ViewHolder vHollder = (MyCollectionAdapter.ViewHolder) lvCollections.getChildAt(i).getTag();
				vHollder.cb.setVisibility(View.VISIBLE);
				collectionAdapter.initDate_selectAll();
			}
			checkNum = collectionData.size();
			collectionAdapter.notifyDataSetChanged();
			btnDelete.setText("删除 ( " + checkNum + " ) ");
			break;
		case R.id.btn_delete: // 删除

			// Joins codes with commas and no trailing comma: codes 7 and 9 give "7,9", a single
			// code 7 gives "7", and an empty selection gives an empty string.
			String codes = "";
			for (int i = 0; i < results.size(); i++) {
				codes += (results.size() - 1 == i) ? results.get(i).getCode() : results.get(i)
						.getCode() + ",";
			}
			// Stays null if put throws, and the null is then passed to the task as the body.
			String jsonString = null;
			try {
				JSONObject valuePairs = new JSONObject();
				valuePairs.put("code", codes);
				jsonString = valuePairs.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			new CollectionDeleteTask().execute(jsonString);

			break;
		case R.id.rl_other_knowledges:
			Intent intent = new Intent(this, KnowledgeTreeActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取我的收藏异步类
	 * 
	 */
	class GetCollectionsTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Raw response body; it is parsed later in onPostExecute on the main thread.
		 */
		private String collectJson; // 收藏的json数据

		@Override
		protected Boolean doInBackground(String... params) {
			String mobile = params[0];
			String gradeName = params[1];
			String subjectName = params[2];
			String cp = params[3];
			String pSize = params[4];

			try {
				// Path layout is my/collection/{mobile}/{grade}/{subject}/{page}/{size}/find.json;
				// grade and subject are UTF-8 percent-encoded because they hold non-ASCII names.
				// With page "1" and size "10" the URL ends in "/1/10/find.json".
				String url = Constant.POST_IP + "my/collection/" + mobile + "/"
						+ URLEncoder.encode(gradeName, "UTF-8") + "/"
						+ URLEncoder.encode(subjectName, "UTF-8") + "/" + cp + "/" + pSize
						+ "/find.json";
				Log.i(TAG, "查找收藏  ===  " + url+"       学科 == "+subjectName);

				// Each of the three caught exceptions turns into false, which makes onPostExecute
				// empty the list and show the failure toast.
				collectJson = HttpUtils.get(url);
				Log.i(TAG, "查找我的收藏 ==   " + collectJson);
				return true;
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// Clearing first stops rows of the previous subject from mixing with the new
					// page.
					if (!collectionData.isEmpty()) // 如果集合不为空则先清空之，再加入数据
						collectionData.clear();
					JSONObject json = new JSONObject(collectJson);
					// Expects a "content" array whose entries each carry all six string keys; a
					// missing key throws JSONException, which ends the loop and keeps the rows
					// added so far.
					JSONArray jsonArray = (JSONArray) json.get("content");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						CollectionBean bean = new CollectionBean();
						bean.setCollectionFrom(obj.getString("collectionFrom"));
						bean.setCreateAt(obj.getString("createAt"));
						bean.setQuestionType(obj.getString("questionType"));
						bean.setCode(obj.getString("code"));
						bean.setQuestionCode(obj.getString("questionCode"));
						bean.setStem(obj.getString("stem"));
						collectionData.add(bean);
					}
					// Called after the refill so the adapter's per-position state matches the new
					// rows.
					collectionAdapter.initDate();
					collectionAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A failed load leaves no rows of the subject shown before.
				collectionData.clear();
				collectionAdapter.notifyDataSetChanged();
				MyToast.showShort(MyCollectActivity.this, "网络加载数据失败");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取试题详细信息的异步类
	 */
	class GetExerciseTask extends AsyncTask<String, Void, Boolean> {
		private ExerciseEntity exerciseEntity;

		private String selected;

		@Override
		protected void onPreExecute() {
			// Opened before the request and closed in onPostExecute on both the success and
			// failure paths.
			DialogUtil.showProgressDialog(MyCollectActivity.this, "数据加载中... ");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String jsonParam = params[0];
			selected = params[1];
			try {
				String exerciseJson = HttpUtils.doPost(Constant.POST_IP + "find/single-answer.json",
						jsonParam);
				exerciseEntity = JsonUtil.getEntityFromJson(exerciseJson, ExerciseEntity.class);
				// An unparsable reply gives a null entity, which is reported as a failure.
				return exerciseEntity != null;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Intent intent = new Intent(MyCollectActivity.this, ExerciseInfoActivity.class);
				// Sent under the EXERCISE_ENTITY key, which requires ExerciseEntity to be
				// Serializable or Parcelable.
				intent.putExtra("EXERCISE_ENTITY", exerciseEntity);
				intent.putExtra("SELECTED_OPTION", selected);
				intent.putExtra("TEST_INDEX", -2);
				startActivity(intent);
			} else {
				MyToast.showShort(MyCollectActivity.this, "网络加载数据失败");
			}
			DialogUtil.closeProgressDialog();
			super.onPostExecute(result);
		}
	}

	/**
	 * 删除收藏的异步类
	 * 
	 */
	class CollectionDeleteTask extends AsyncTask<String, Void, Boolean> {
		private ResponseBean response;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String res = HttpUtils.doPost(Constant.POST_IP + "my/collection/batch/delete.json",
						params[0]);
				response = JsonUtil.getEntityFromJson(res, ResponseBean.class);
				// Returns true even when parsing yields null; the null check happens in
				// onPostExecute.
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// response is read only when the request returned true, because otherwise it was never
			// set. It is null when the reply does not parse.
			if (result && response != null && response.getCode().contains("success")) {
				// Rows leave collectionData by equals against results, the same objects that were
				// added from collectionData.
				collectionData.removeAll(results);
				collectionAdapter.notifyDataSetChanged();
				results.clear();
				// Switching back to normal mode also hides the checkboxes, zeroes checkNum and
				// resets the adapter's selection state.
				setRightBtnModel(BTN_NORMAL);
				MyToast.showShort(MyCollectActivity.this, "删除成功");
			} else {
				MyToast.showShort(MyCollectActivity.this, "删除失败");
			}
			super.onPostExecute(result);
		}
	}

}

/*
 * Lets the user choose a grade, then a subject, then a textbook edition, and saves the choice
 * locally through Stage_Grade_Service and then to the server. The single ListView first lists
 * grades; tapping a grade swaps in a subject adapter and a new click listener. Tapping a subject
 * POSTs the grade and subject codes to fetch editions, which BooKTypeTask shows in
 * TextBookListDialog. Choosing an edition inserts or updates a local config row and refreshes the
 * Save button. Save stores defaults in preferences and uploads all merged configs; only when that
 * succeeds does ModifyUserInfo PUT the grade code, after which the screen closes. tem_Grade and
 * tem_subject carry the current choice between the list taps, the dialog, its adapter and Save.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.SecletSubjectAdapter;
import com.valtetro.goodstudent.middle.adapter.StageGradeAdapter;
import com.valtetro.goodstudent.middle.bean.BookTypeEntity;
import com.valtetro.goodstudent.middle.bean.ConfigBean;
import com.valtetro.goodstudent.middle.bean.ResponseBean;
import com.valtetro.goodstudent.middle.bean.StageGradeBean;
import com.valtetro.goodstudent.middle.bean.SubjeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择教材/修改教材
 *
 */
public class ModifyBookTypeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Null until a grade row is tapped; the dialog, its adapter and Save all dereference it.
	 */
	private StageGradeBean tem_Grade; // 年级对象
	/**
	 * Set on each subject tap, before the edition request is sent.
	 */
	private SubjeEntity tem_subject; // 科目对象

	/* 界面 */
	private ListView lvContent;

	/* 适配器 */
	private SecletSubjectAdapter subjectAdapter;

	private Button btnRight;
	/**
	 * Held as a field so the dialog's item click can dismiss it; each lookup that returns editions
	 * replaces it.
	 */
	private TextBookListDialog bookTypeDialog;

	private final String TAG = "ModifyBookTypeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_modify_booktype);
		MyApplication.getInstance().addActvity(this);
		initView();
	}

	@Override
	protected void onResume() {
		// Re-evaluated on every resume; with no grade or subject chosen the button stays hidden.
		initBtnRight();
		super.onResume();
	}

	/**
	 * 设置右边按钮初始化状态
	 */
	private void initBtnRight() {

		// Save is offered only after a book type has been stored locally for the current grade and
		// subject pair.
		if (tem_Grade != null && tem_subject != null) {
			boolean hasConfig = Stage_Grade_Service.getInstance()
					.bookTypeHasSelected(tem_Grade.getGradeCode(), tem_subject.getCode());
			if (hasConfig) {
				btnRight.setVisibility(Button.VISIBLE);
				btnRight.setText("保存");
				// Set each time the button is shown; onClick tells it apart by its id,
				// base_btn_right.
				btnRight.setOnClickListener(this);
			} else {
				btnRight.setVisibility(Button.GONE);
			}
		} else {
			// 不显示右边按钮
			btnRight.setVisibility(Button.GONE);
		}
	}

	private void initView() {
		setTitle("修改学年");
		getBtn_Left().setOnClickListener(this);
		btnRight = getBtn_Right();

		lvContent = (ListView) findViewById(R.id.lv_content);
		// Rows may be grades or other entries; only rows where isGrade() is true react to taps.
		final List<StageGradeBean> data = Stage_Grade_Service.getInstance().getGradeWithStage(1);
		StageGradeAdapter gradeAdapter = new StageGradeAdapter(this, data);
		lvContent.setAdapter(gradeAdapter);

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StageGradeBean obj = data.get(position);
				if (obj.isGrade()) {
					tem_Grade = obj;
					final List<SubjeEntity> subjectEntities = Stage_Grade_Service.getInstance()
							.getAllSubject(tem_Grade.getGradeCode());
					subjectAdapter = new SecletSubjectAdapter(ModifyBookTypeActivity.this, subjectEntities,
							tem_Grade.getGradeCode()); // 保存当前年级
					// The adapter and the click listener are both replaced on the same ListView,
					// so later taps select subjects, not grades.
					lvContent.setAdapter(subjectAdapter);

					lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							tem_subject = subjectEntities.get(position); // 保存当前科目
							// Stays null if building the JSON throws; the request is still sent.
							String param = null;
							try {
								JSONObject jObject = new JSONObject();
								jObject.put("grade", tem_Grade.getGradeCode());
								jObject.put("subject", tem_subject.getCode());
								param = jObject.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The URL goes in as params[0] and the body as params[1], the order
							// doInBackground reads them.
							new BooKTypeTask().execute(Constant.POST_IP + "booktype/get/by/subject/grade", param);
						}
					});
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

		case R.id.base_btn_right:
			// 保存默认的年级和科目
			PreferenceUtils.setPrefString(this, "default_grade_code", tem_Grade.getGradeCode());
			PreferenceUtils.setPrefString(this, "default_subject_code", tem_subject.getCode());
			Stage_Grade_Service.getInstance().upDateUserConfig_SaveFlag(String.valueOf(1), tem_Grade.getGradeCode());
			// 发送服务请求
			List<ConfigBean> allConfig = Stage_Grade_Service.getInstance().mergeConfig(null);
			if (allConfig != null) {
				Gson gson = new Gson();
				// Gson serialises the whole list as one JSON array, which is the upload body.
				String configJson = gson.toJson(allConfig);
				System.out.println("配置信息  json   ===" + configJson);
				new UploadConfigsTask().execute(configJson);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传教材信息到服务器
	 *
	 */
	class UploadConfigsTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Filled on the background thread and read in onPostExecute; it stays null when the POST
		 * throws.
		 */
		ResponseBean response;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "上传同步后的教材信息");
			try {
				String res = HttpUtils.doPost(Constant.POST_IP + "my/initinfo/muti/create.json", params[0]);
				response = JsonUtil.getEntityFromJson(res, ResponseBean.class);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The grade update is sent only when the server's reply code says "success".
			if (result && response != null && response.getCode() != null && response.getCode().contains("success")) {
				String jsonStr = null;
				// 提交年级信息
				try {
					JSONObject jObject = new JSONObject();
					// Falls back to "" if no default grade was saved.
					jObject.put("gradeCode",
							PreferenceUtils.getPrefString(ModifyBookTypeActivity.this, "default_grade_code", ""));// 所在年级
					jObject.put("code", Constant.userLogin.getUserInfo().getCode());
					jsonStr = jObject.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Chained so the user's grade is updated only after the config upload reports
				// success; jsonStr may be null if JSON building failed.
				new ModifyUserInfo().execute(jsonStr);
			} else {
				MyToast.showShort(ModifyBookTypeActivity.this, "同步教材信息失败...");
			}
			super.onPostExecute(result);
		}
	}

	private class ModifyUserInfo extends AsyncTask<String, Void, Boolean> {
		/**
		 * Raw reply text; success is decided by a substring test rather than by parsing.
		 */
		String response;

		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is closed at the start of onPostExecute in every
			// branch.
			DialogUtil.showProgressDialog(ModifyBookTypeActivity.this, "提交中... ");
		}

		@Override
		protected Boolean doInBackground(String... param) {
			String url = Constant.POST_IP + "userinfo/complete/update";
			try {
				response = HttpUtils.doPut(url, param[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			setProgressBarIndeterminateVisibility(false);
			if (result) {
				if (response.contains("success")) {
					MyToast.show(ModifyBookTypeActivity.this, "提交成功！", Toast.LENGTH_SHORT);
					// The in-memory grade code is updated only after the server accepts the
					// change, then the screen closes.
					Constant.userInfo.gradeCode = PreferenceUtils.getPrefString(ModifyBookTypeActivity.this,
							"default_grade_code", "");
					finish();
				} else {
					MyToast.show(ModifyBookTypeActivity.this, "提交失败！", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(ModifyBookTypeActivity.this, "提交失败！", Toast.LENGTH_SHORT);
			}
		}
	}

	class BooKTypeTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * The "" default signals a failed request to onPostExecute, since the IOException path
		 * never assigns it.
		 */
		private String jsonBookType = "";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			String json = params[1];
			try {
				jsonBookType = HttpUtils.doPost(url, json);
				System.out.println("教材版本 == " + jsonBookType);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// jsonBookType stays "" when the request throws; a failed lookup is told.
			if (!"".equals(jsonBookType)) {
				// An empty parsed list leads to the "no editions" toast instead of an empty
				// dialog.
				List<BookTypeEntity> bookTypeEntities = JsonUtil.jsonToList(jsonBookType, BookTypeEntity.class);
				if (bookTypeEntities.size() > 0) {
					// A new dialog is built for each successful lookup, carrying the fresh list.
					bookTypeDialog = new ModifyBookTypeActivity.TextBookListDialog(ModifyBookTypeActivity.this, "选择教材",
							bookTypeEntities);
					bookTypeDialog.show();
				} else {
					MyToast.show(ModifyBookTypeActivity.this, "暂无可选教材", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(ModifyBookTypeActivity.this, "获取教材信息失败...", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 选择教材版本
	 *
	 */
	class TextBookListDialog extends Dialog {
		private Context context;
		private String title;
		private List<BookTypeEntity> mlist;

		public TextBookListDialog(Context context, String title, List<BookTypeEntity> list) {
			// The Translucent_NoTitle style supplies the dialog's look; the title text is set in
			// onCreate.
			super(context, R.style.Translucent_NoTitle);
			this.context = context;
			this.title = title;
			mlist = list;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.dialog_list_textbook);
			ListView myListView = (ListView) findViewById(R.id.lv_dialog);
			TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
			tvTitle.setText(title);

			TextBookListDialogAdapter adapter = new TextBookListDialogAdapter(ModifyBookTypeActivity.this, mlist);
			myListView.setAdapter(adapter);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 1、先判断是更新，还是插入
					if (Stage_Grade_Service.getInstance().bookTypeHasSelected(tem_Grade.getGradeCode(),
							tem_subject.getCode())) {
						// Updating overwrites the existing row's book code and name; otherwise a
						// new row is inserted with the same codes and a final argument of 0.
						Stage_Grade_Service.getInstance().upDateUserConfig_BookType(tem_Grade.getGradeCode(),
								tem_subject.getCode(), mlist.get(position).getCode(),
								mlist.get(position).getBookType());
					} else {
						// 插入一条数据
						Stage_Grade_Service.getInstance().insertUserConfig(tem_Grade.getGradeCode(), tem_subject.getCode(),
								mlist.get(position).getCode(), mlist.get(position).getBookType(), 0);
					}
					// The subject list is refreshed after the write so its rows reflect the new
					// edition, and initBtnRight then finds a config and shows Save.
					bookTypeDialog.dismiss();
					subjectAdapter.notifyDataSetChanged();
					// 更新右边按钮状态
					initBtnRight();
				}
			});
		}
	}

	/**
	 * Lists edition names and marks with a radio icon the one whose code matches the book type
	 * stored for the current grade and subject.
	 */
	public class TextBookListDialogAdapter extends BaseAdapter {
		Context context;
		List<BookTypeEntity> list;

		private LayoutInflater inflater;

		public TextBookListDialogAdapter(Context context, List<BookTypeEntity> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			// Returns the edition name, not the BookTypeEntity.
			return list.get(position).getBookType();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		protected class Holder {
			TextView tvTextBookName;
			ImageView ivRadio;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row and caches its views in a Holder tag only when no recycled view is
			// supplied.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_textbook, null);
				holder.tvTextBookName = (TextView) convertView.findViewById(R.id.tv_bookName);
				holder.ivRadio = (ImageView) convertView.findViewById(R.id.iv_radio);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.tvTextBookName.setText(list.get(position).getBookType());

			// Queried once per row. For example, if the stored code equals row 2's code, only row
			// 2 gets radio_p.
			boolean isSelected = Stage_Grade_Service.getInstance()
					.getBookTypeWithConfig(tem_Grade.getGradeCode(), tem_subject.getCode())
					.equals(list.get(position).getCode());

			if (isSelected) {
				holder.ivRadio.setImageResource(R.drawable.radio_p);
			} else {
				holder.ivRadio.setImageResource(R.drawable.radio_n);
			}
			return convertView;
		}
	}
}

/*
 * Lets the user choose a textbook edition for each subject of the grade stored in preferences
 * under "default_grade_code". Subjects come from the local Stage_Grade_Service. Tapping one posts
 * the grade and subject codes to the server, and BooKTypeTask shows the returned editions in
 * TextBookListDialog and stores them locally. Picking an edition inserts or updates the user's
 * config row for that grade and subject. The field tem_subject carries the tapped subject from the
 * list to the dialog and its adapter. Save marks the grade's config as saved only when at least
 * one subject has an edition, and onDestroy calls deleteConfig_Tem for the grade.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.SecletSubjectAdapter;
import com.valtetro.goodstudent.middle.bean.BookTypeEntity;
import com.valtetro.goodstudent.middle.bean.SubjeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTextbooksActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnRight;
	private SecletSubjectAdapter subjectAdapter;
	private List<SubjeEntity> subjectEntities;
	/**
	 * The grade code is read once in onCreate and defaults to an empty string when no preference
	 * exists; every database call here is keyed by it.
	 */
	private String user_grade;
	private TextBookListDialog bookTypeDialog;
	/** 临时的科目 */
	private SubjeEntity tem_subject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_select_textbooks);
		getBtn_Left().setOnClickListener(this);
		btnRight = getBtn_Right();
		btnRight.setText("保存");
		btnRight.setOnClickListener(this);
		setTitle("选择教材版本");
		ListView lvSubject = (ListView) findViewById(R.id.lv_textBooks);
		user_grade = PreferenceUtils.getPrefString(this,
				"default_grade_code", "");
		subjectEntities = Stage_Grade_Service.getInstance().getAllSubject(
				user_grade);
		subjectAdapter = new SecletSubjectAdapter(this, subjectEntities,
				user_grade);
		lvSubject.setAdapter(subjectAdapter);
		lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The tapped subject is stored before the request because the dialog and its
				// adapter read tem_subject later, when they are built and bound.
				tem_subject = subjectEntities.get(position);
				String jsonBooktypeString = null;
				try {
					JSONObject valuePairs = new JSONObject();
					valuePairs.put("grade", user_grade);
					valuePairs.put("subject", tem_subject.getCode());
					// The request body has the form {"grade":"<grade code>","subject":"<subject
					// code>"}.
					jsonBooktypeString = valuePairs.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String url = Constant.POST_IP + "booktype/get/by/subject/grade";
				new BooKTypeTask().execute(url, jsonBooktypeString);

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the grade's temporary config is handled for every way the
		// page closes.
		Stage_Grade_Service.getInstance().deleteConfig_Tem(user_grade);
		super.onDestroy();
	}

	// 返回键直接关闭当前页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page directly and reports the key as not handled; every other key goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();// 结束当前页面
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.base_btn_right:
			// 判断是否选择了科目教材
			List<String> temlist = Stage_Grade_Service.getInstance()
					.getSubjectWithConfig(user_grade);
			// getSubjectWithConfig lists the subjects that already have an edition for this grade;
			// a null or empty list only shows a prompt and keeps the page open.
			if (temlist != null && temlist.size() > 0) {
				// The grade's save flag is set to "1", while rows created from the dialog are
				// inserted with a trailing 0.
				Stage_Grade_Service.getInstance().upDateUserConfig_SaveFlag(
						String.valueOf(1), user_grade);
				finish();
			} else {
				MyToast.showShort(this, "请选择教材版本");
			}

			break;

		default:
			break;
		}
	}

	/** 教材版本 dialog */
	class TextBookListDialog extends Dialog {
		private Context context;
		private String title;
		private List<BookTypeEntity> mlist;

		public TextBookListDialog(Context context, String title,
				List<BookTypeEntity> list) {
			super(context, R.style.Translucent_NoTitle);
			this.context = context;
			this.title = title;
			this.mlist = list;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			this.setContentView(R.layout.dialog_list_textbook);
			ListView myListView = (ListView) findViewById(R.id.lv_dialog);
			TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
			// 标题
			tvTitle.setText(title);
			final TextBookListDialogAdapter adapter = new TextBookListDialogAdapter(
					SelectTextbooksActivity.this, mlist);
			myListView.setAdapter(adapter);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// If the subject already has an edition for this grade, that row is updated
					// with the tapped edition's code and name; otherwise a new row is inserted.
					if (Stage_Grade_Service.getInstance().bookTypeHasSelected(
							user_grade, tem_subject.getCode())) {
						Stage_Grade_Service.getInstance()
								.upDateUserConfig_BookType(
										user_grade,
										tem_subject.getCode(),
										mlist.get(position).getCode(),
										mlist.get(position).getBookType());
					} else {
						Stage_Grade_Service
								.getInstance()
								.insertUserConfig(
										user_grade,
										tem_subject.getCode(),
										mlist.get(position).getCode(),
										mlist.get(position).getBookType(), 0);
					}
					// 选中弹窗隐藏
					bookTypeDialog.dismiss();
					// Redraws the subject list so it reflects the config row just written.
					subjectAdapter.notifyDataSetChanged();

				}
			});
		}

	}

	/**
	 * Backs the dialog list: each row shows an edition name, getItem returns that name and the
	 * item id is the position.
	 */
	public class TextBookListDialogAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Context context;
		List<BookTypeEntity> list;

		public TextBookListDialogAdapter(Context context,
				List<BookTypeEntity> list) {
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
			return list.get(position).getBookType();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are inflated once and then reused; the Holder in the tag saves repeated
			// findViewById lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_textbook, null);
				holder.tvTextBookName = (TextView) convertView
						.findViewById(R.id.tv_bookName);
				holder.ivRadio = (ImageView) convertView
						.findViewById(R.id.iv_radio);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			if (position == 1) {
				holder.ivRadio.setImageResource(R.drawable.radio_p);
			}
			holder.tvTextBookName.setText(list.get(position).getBookType());
			// 获取选中教材
			boolean flag = Stage_Grade_Service.getInstance()
					.getBookTypeWithConfig(user_grade, tem_subject.getCode())
					.equals(list.get(position).getCode());
			// The radio shows as selected when the edition code stored for this grade and
			// tem_subject equals the row's code; each bind queries the database again.
			if (flag) {
				holder.ivRadio.setImageResource(R.drawable.radio_p);
			} else {
				holder.ivRadio.setImageResource(R.drawable.radio_n);
			}
			return convertView;
		}

		protected class Holder {
			ImageView ivRadio;
			TextView tvTextBookName;
		}
	}

	/**
	 * Posts the JSON body in params[1] to the URL in params[0] and keeps the raw response text in
	 * jsonBookType for onPostExecute.
	 */
	class BooKTypeTask extends AsyncTask<String, Void, Boolean> {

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
			// The body stays "" when the request throws; a failed lookup is told. The Boolean
			// result is not checked.
			if (!"".equals(jsonBookType)) {
				// A non-empty response is parsed into editions; an empty list shows the "no
				// textbooks" toast and opens no dialog.
				List<BookTypeEntity> bookTypeEntities = JsonUtil.jsonToList(
						jsonBookType, BookTypeEntity.class);
				if (bookTypeEntities.size() > 0) {

					bookTypeDialog = new TextBookListDialog(
							SelectTextbooksActivity.this, "选择教材",
							bookTypeEntities);
					bookTypeDialog.show();
					// 插入数据库
					for (int i = 0; i < bookTypeEntities.size(); i++) {
						Stage_Grade_Service.getInstance().insertBookType(
								bookTypeEntities.get(i).getBookType(),
								bookTypeEntities.get(i).getCode());
					}
				} else {
					MyToast.show(SelectTextbooksActivity.this, "暂无可选教材",
							Toast.LENGTH_SHORT);
					return;
				}
			} else {
				MyToast.show(SelectTextbooksActivity.this, "获取教材信息失败...", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Sends the same request and parses it the same way as BooKTypeTask, but shows the dialog
	 * without storing the editions locally.
	 */
	class SaveConfigTask extends AsyncTask<String, Void, Boolean> {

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
			if (!"".equals(jsonBookType)) {
				List<BookTypeEntity> bookTypeEntities = JsonUtil.jsonToList(
						jsonBookType, BookTypeEntity.class);
				// An empty parsed list shows a toast and returns without a dialog, as in
				// BooKTypeTask.
				if (bookTypeEntities.size() > 0) {

					bookTypeDialog = new TextBookListDialog(
							SelectTextbooksActivity.this, "选择教材",
							bookTypeEntities);
					bookTypeDialog.show();
				} else {
					MyToast.show(SelectTextbooksActivity.this, "暂无可选教材",
							Toast.LENGTH_SHORT);
					return;
				}
			} else {
				// This toast appears only when the body is still "", which happens when doPost
				// threw.
				MyToast.show(SelectTextbooksActivity.this, "获取教材信息失败...", Toast.LENGTH_SHORT);
			}
		}
	}
}

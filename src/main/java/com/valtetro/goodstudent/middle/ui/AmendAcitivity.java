/*
 * Lets a logged-in user change the password. onClick checks the three fields through initData and
 * requires the two new entries to match, then passes the JSON body to AmendAsyncTask. The task
 * sends it with HttpUtils.doPut on a background thread. Back on the UI thread, it counts the
 * change as done only if the reply text holds the server's success phrase; it then saves the new
 * password under the preference key user_psd and closes the screen.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AmendAcitivity extends BaseActivity implements View.OnClickListener {
	private EditText editText_amend_former, editText_amend_newpwd2,
			editText_amend_newpwd1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_amend_acitivity);
		setTitle(R.string.title_activity_amend_acitivity);

		initView();
	}

	private void initView() {
		getBtn_Left().setOnClickListener(this);
		findViewById(R.id.imageView_amend_ok).setOnClickListener(this);
		editText_amend_former = (EditText) findViewById(R.id.editText_amend_former);
		editText_amend_newpwd2 = (EditText) findViewById(R.id.editText_amend_newpwd2);
		editText_amend_newpwd1 = (EditText) findViewById(R.id.editText_amend_newpwd1);

	}

	/**
	 * Returns the request body, or null after a toast about the first empty field, checked in the
	 * order old, new, confirm; Constant.userLogin must be set before this runs.
	 */
	private String initData() {
		String code = null;
		if (TextUtils.isEmpty(editText_amend_former.getText())) {
			MyToast.showShort(AmendAcitivity.this, "旧密码不能为空");
		} else if (TextUtils.isEmpty(editText_amend_newpwd1.getText())) {
			MyToast.showShort(AmendAcitivity.this, "新密码不能为空");
		} else if (TextUtils.isEmpty(editText_amend_newpwd2.getText())) {
			MyToast.showShort(AmendAcitivity.this, "确认新密码不能为空");
		} else {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("code", Constant.userLogin.getUserInfo().getCode());
				jObject.put("oldPwd", editText_amend_former.getText());
				// newPwd takes the confirmation field, and onClick sends the body only after
				// checking that it equals the first new field.
				jObject.put("newPwd", editText_amend_newpwd2.getText());
				code = jObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_amend_ok:
			String pwd1 = editText_amend_newpwd1.getText().toString();
			String pwd2 = editText_amend_newpwd2.getText().toString();
			// initData is called once to validate and again to build the body; the match check
			// comes after, so an empty field is reported before a mismatch.
			if(!TextUtils.isEmpty(initData())){
				if(pwd1.equals(pwd2)){
				new AmendAsyncTask().execute(initData());
				}else{
					MyToast.showShort(AmendAcitivity.this, "两次输入的密码不一致");
				}
			}
			break;
		case R.id.base_btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	class AmendAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Holds the reply body from doPut; doInBackground writes it and onPostExecute reads it.
		 */
		private String rult;
		protected void onPostExecute(Boolean result) {
			// True only means doPut threw no IOException, so the reply text still decides success.
			if (result) {
				if(rult.contains("密码修改成功")){
					PreferenceUtils.setPrefString(AmendAcitivity.this, "user_psd", editText_amend_newpwd2.getText().toString());
					MyToast.showShort(AmendAcitivity.this, "修改成功");
					AmendAcitivity.this.finish();
				}else{
					MyToast.showShort(AmendAcitivity.this, "修改失败");
				}
			}else{
				MyToast.showShort(AmendAcitivity.this, "修改失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;
			try {
				rult = HttpUtils.doPut(Constant.POST_IP + "userinfo/pwd/update", params[0]);
				isSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return isSuccess;
		}
	}

}

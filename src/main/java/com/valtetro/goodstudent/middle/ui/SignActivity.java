/*
 * Collects a mobile number, password and SMS verification code, asks the server for a code, then
 * posts a registration request. onClick sends the code button to GetCodeAsyncTask, which stores
 * the returned code in Constant.auto_code and starts the countdown on the button. The submit image
 * goes through initData for validation and JSON building, then SignAsyncTask posts the body to
 * userinfo/create. Registration is only sent once a code has been fetched in this process, and on
 * success the account and password are saved to preferences and the screen closes.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ResponseBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TimeCount;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText_sign_phonenum;
	private EditText editText_sign_pro;
	private EditText editText_sign_verify;
	private CheckBox checkBox_sign;

	private TimeCount timeCount;

	/**
	 * Filled by initData on each submit and read again by SignAsyncTask.onPostExecute when saving
	 * the account, so they hold the last submitted form.
	 */
	private String phonenum = null;
	private String password = null;
	private String verify = null;
	/**
	 * Sent as registerSource in every registration body built by initData.
	 */
	private int REGISTERSOURCE = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sign);
		initView();
	}

	private void initView() {
		setTitle(R.string.title_activity_sign);
		getBtn_Left().setOnClickListener(this);
		editText_sign_phonenum = (EditText) findViewById(R.id.editText_sign_phonenum);
		editText_sign_pro = (EditText) findViewById(R.id.editText_sign_pro);
		editText_sign_verify = (EditText) findViewById(R.id.editText_sign_verify);
		Button btnAuthCode = (Button) findViewById(R.id.btn_authCode);
		btnAuthCode.setOnClickListener(this);

		checkBox_sign = (CheckBox) findViewById(R.id.checkBox_sign);

		findViewById(R.id.imageView_sign_suc).setOnClickListener(this);

		// Countdown of 60000 ms ticking every 1000 ms, bound to the code button; it is started
		// only from GetCodeAsyncTask after the request returns without an exception.
		timeCount = new TimeCount(60000, 1000, btnAuthCode);
	}

	/**
	 * Validates the trimmed fields in the order phone, phone format, code, password, and toasts
	 * only the first failure; it returns the JSON body or null, and callers treat null as do not
	 * submit. For example, an empty code with a valid phone gives the code toast and null even if
	 * the password is also empty.
	 */
	private String initData() {
		String result = null;
		phonenum = editText_sign_phonenum.getText().toString().trim();
		verify = editText_sign_verify.getText().toString().trim();
		password = editText_sign_pro.getText().toString().trim();

		if (TextUtils.isEmpty(phonenum)) {
			MyToast.showShort(this, "用户手机号不能为空");
		} else if (!StringUtil.isMobile(phonenum)) {
			MyToast.showShort(this, "您输入的手机号码格式不正确");
		} else if (TextUtils.isEmpty(verify)) {
			MyToast.showShort(this, "验证码不能为空");
		} else if (TextUtils.isEmpty(password)) {
			MyToast.showShort(this, "密码不能为空");
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("mobile", phonenum);
				json.put("password", password);
				json.put("registerSource", REGISTERSOURCE);
				json.put("verifyCode", verify);
				result = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.btn_authCode:
			// Unlike initData, this branch validates the raw, untrimmed text and appends that same
			// text to the request URL.
			if (TextUtils.isEmpty(editText_sign_phonenum.getText())) {
				MyToast.showShort(this, "用户名不能为空");
			} else {
				if (StringUtil
						.isMobile(editText_sign_phonenum.getText().toString())) {
					GetCodeAsyncTask getCodeTask = new GetCodeAsyncTask();
					// The phone number becomes the last path segment of the verification-code URL.
					getCodeTask.execute(Constant.POST_IP
							+ "userinfo/get/verifycode/"
							+ editText_sign_phonenum.getText().toString());
				} else {
					MyToast.showShort(this, "您输入的手机号码格式不正确");
				}
			}
			break;
		case R.id.imageView_sign_suc:
			String resignJson = initData();
			// Null means initData has already shown a validation toast.
			if (resignJson != null) {
				if (checkBox_sign.isChecked()) {
					// 验证码随注册请求提交，由服务器核对
					if (Constant.auto_code != null) {
						SignAsyncTask signAsyncTask = new SignAsyncTask();
						signAsyncTask.execute(resignJson);
					}

				} else {
					MyToast.showLong(this, "请选择遵守条款");
				}
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 */
	class GetCodeAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Raw response body, written in doInBackground and read in onPostExecute on the UI thread.
		 */
		private String respond;

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// A substring test runs before parsing; a body without "code" is reported as a
				// failure and leaves Constant.auto_code unchanged.
				if (respond.contains("code")) {
					JSONObject json;
					try {
						json = new JSONObject(respond);
						// Kept in a static so the submit branch in onClick can see that a code was
						// issued.
						Constant.auto_code = json.getString("code");
						MyToast.showShort(SignActivity.this,
								"验证码获取成功");
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.showShort(SignActivity.this, "验证码获取失败");
					}
				} else {
					MyToast.showShort(SignActivity.this, "验证码获取失败");
				}
			} else {
				MyToast.showShort(SignActivity.this, "验证码获取失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				respond = HttpUtils.get(params[0]);
				// Reached only when HttpUtils.get did not throw, so a failed request leaves the
				// button without a countdown.
				timeCount.start();
				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * 注册
	 * 
	 */
	class SignAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Stays null when the post throws, so onPostExecute checks it as well as the result flag.
		 */
		ResponseBean response;
		@Override
		protected void onPostExecute(Boolean result) {
			if (result && response!=null) {
				// The code string is matched by substring: containing "success" saves the
				// credentials and closes the screen, and containing "error" shows the server's
				// error text or a generic message when that text is null.
				if (response.getCode().contains("success")) {
					MyToast.showShort(SignActivity.this, "注册成功");
					PreferenceUtils.setPrefString(SignActivity.this, "user_account", phonenum);
					PreferenceUtils.setPrefString(SignActivity.this, "user_psd", password);
					finish();
				} else if (response.getCode().contains("error")) {
					MyToast.showShort(
							SignActivity.this,
							response.getError() == null ? "注册失败" : response
									.getError());
				} else {
					MyToast.showShort(SignActivity.this, "注册失败");
				}
			} else {
				MyToast.showShort(SignActivity.this, "注册失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String exeJson = HttpUtils.doPost(Constant.POST_IP
						+ "userinfo/create", params[0]);
				response = JsonUtil.getEntityFromJson(exeJson, ResponseBean.class);
				return true;

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

	}
}

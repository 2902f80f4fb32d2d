/*
 * Resets a forgotten password using a phone number and an SMS verification code. The code button
 * checks the phone and runs GetCodeAsyncTask, which requests a code, starts the countdown on the
 * button and stores the returned code in the shared Constant.auto_code. The confirm button builds
 * a JSON body with initData and, only once auto_code is set, sends it by PUT through
 * ChangeAsyncTask. On a success message, the phone and the new password are written to preferences
 * and the screen closes.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.StringUtil;
import com.valtetro.goodstudent.middle.util.TimeCount;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText editText_change_phone;
	private EditText editText_change_verify;
	private EditText editText_new_pass;
	private TimeCount timeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_find_pass);
		initView();
	}
	
	private void initView() {
		setTitle(R.string.login_forget);
		getBtn_Left().setOnClickListener(this);
		Button authCode = (Button) findViewById(R.id.btn_authCode);
		authCode.setOnClickListener(this);
		// The countdown runs 60000 ms in total with a 1000 ms tick and drives the code button.
		timeCount = new TimeCount(60000, 1000, authCode);
		editText_change_phone = (EditText) findViewById(R.id.editText_change_phone);
		editText_change_verify = (EditText) findViewById(R.id.editText_change_verify);
		editText_new_pass = (EditText) findViewById(R.id.editText_new_pass);
		findViewById(R.id.imageView_change_ok).setOnClickListener(this);
		// The phone field is prefilled from the "moblie" extra, keeping the key as spelled.
		editText_change_phone.setText(getIntent().getStringExtra("moblie"));
	}
	
	/**
	 * Returns the JSON body, or null after a toast for the first failed check. The checks run in
	 * this order: empty phone, bad format, empty code, empty password. For example, a valid phone
	 * with an empty code shows "验证码不能为空" and returns null.
	 */
	private String initData() {
		String reString = null;
		if (TextUtils.isEmpty(editText_change_phone.getText())) {
			MyToast.showShort(FindPassWordActivity.this, "用户手机号不能为空");
		}else 
			if (!StringUtil.isMobile(editText_change_phone.getText().toString())) {
			MyToast.showShort(FindPassWordActivity.this, "您输入的手机号码格式不正确");
		}else if (TextUtils.isEmpty(editText_change_verify.getText())) {
			MyToast.showShort(FindPassWordActivity.this, "验证码不能为空");
		}else if (TextUtils.isEmpty(editText_new_pass.getText())) {
			MyToast.showShort(FindPassWordActivity.this, "密码不能为空");
		}else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile", editText_change_phone.getText());
				jsonObject.put("oldPwd", editText_change_verify.getText());
				jsonObject.put("newPwd", editText_new_pass.getText());
				reString = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reString;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		boolean isStart = false;
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.btn_authCode:
			if(TextUtils.isEmpty(editText_change_phone.getText())){
				MyToast.showShort(this, "手机号码不能为空");
			}else if (StringUtil.isMobile(editText_change_phone.getText().toString())) {
				new GetCodeAsyncTask().execute(Constant.POST_IP +"userinfo/get/verifycode/"+editText_change_phone.getText().toString());
			}else {
				MyToast.showShort(this, "请输入正确格式的手机号");
			}
			break;
		case R.id.imageView_change_ok:
			// An empty result means validation failed and a specific toast has already been shown;
			// "失败" is shown after it.
			if (TextUtils.isEmpty(initData())) {
				MyToast.showShort(FindPassWordActivity.this, "失败");
			}else {
				// 验证码作为 oldPwd 提交，由服务器核对
				if (Constant.auto_code!=null) {
					new ChangeAsyncTask().execute(initData());
				}
			}
			break;
		default:
			break;
		}
		if (isStart) {
			startActivity(intent);
		}
	}
	

	
	//获取验证码
	class GetCodeAsyncTask extends AsyncTask<String, Void, Boolean>{
		private String respond;

		@Override
		protected Boolean doInBackground(String... params) {
			// isGet stays true unless the GET throws, and the countdown starts only after the
			// request has returned.
			Boolean isGet = true;
			try {
				respond = HttpUtils.get(params[0]);
				timeCount.start();
			} catch (Exception e) {
				isGet = false;
				e.printStackTrace();
			}
			return isGet;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// A response counts as a success only if it contains "code". The value goes into
				// the static Constant.auto_code, which is what the confirm handler checks.
				if (respond.contains("code")) {
					try {
						JSONObject json = new JSONObject(respond);
						Constant.auto_code = json.getString("code");
						MyToast.showShort(FindPassWordActivity.this, "验证码获取成功");
					} catch (JSONException e) {
						e.printStackTrace();
						MyToast.showShort(FindPassWordActivity.this, "验证码获取失败");
					}
				}else {
					MyToast.showShort(FindPassWordActivity.this, "验证码获取失败");
				}
			}else {
				MyToast.showShort(FindPassWordActivity.this, "验证码获取失败");
			}
			super.onPostExecute(result);
		}
	}
	
	class ChangeAsyncTask extends AsyncTask<String, Void, Boolean> {
        String response = null;
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean ok = true;
            try {
                // Sends the initData body by PUT to userinfo/pwd/find; an IOException makes the
                // result false and the screen stays open.
                response = HttpUtils.doPut(Constant.POST_IP +"userinfo/pwd/find", params[0]);
            } catch (IOException e) {
                ok = false;
                e.printStackTrace();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                	// Success is recognised by that literal text in the response. The server's msg
                	// field is shown, and the phone and new password are saved under user_account
                	// and user_psd before finishing.
                	if (response.contains("密码修改成功")) {
                		JSONObject json = new JSONObject(response);
                      	 MyToast.showShort(FindPassWordActivity.this , json.getString("msg"));
                    	PreferenceUtils.setPrefString(FindPassWordActivity.this, "user_account", editText_change_phone.getText().toString());
                    	PreferenceUtils.setPrefString(FindPassWordActivity.this, "user_psd", editText_new_pass.getText().toString());
                		finish();
					}else {
						MyToast.showShort(FindPassWordActivity.this , "密码修改失败");
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }
}

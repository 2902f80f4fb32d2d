/*
 * Collects a feedback text and an email address, checks them on submit and posts them as JSON to
 * the feedback endpoint through ProblemAsyncTask. The screen closes only when the server's reply
 * contains the success text; any other reply or a network error shows a retry message and keeps
 * the input.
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
import com.valtetro.goodstudent.middle.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemTickAcitivity extends BaseActivity implements View.OnClickListener{

	private EditText editText_problem_tick;
	private EditText editText_problem_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_problem_tick_acitivity);
		initView();
	}

	private void initView() {
		setTitle(R.string.title_activity_problem_tick_acitivity);
		editText_problem_tick = (EditText) findViewById(R.id.editText_problem_tick);
		editText_problem_email = (EditText) findViewById(R.id.editText_problem_email);
		// Lets the feedback field wrap onto several lines instead of scrolling sideways.
		editText_problem_tick.setSingleLine(false);
		editText_problem_tick.setHorizontallyScrolling(false);
		findViewById(R.id.imageView_problem_submit).setOnClickListener(this);
		getBtn_Left().setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		JSONObject jsonObject = null;
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.imageView_problem_submit:
			// Checks run in this order: content present, email present, email format valid. The
			// first one that fails picks the message, and nothing is sent.
			if(!TextUtils.isEmpty(editText_problem_tick.getText())){
				if(!TextUtils.isEmpty(editText_problem_email.getText())){
					if(StringUtil.isEmail(editText_problem_email.getText().toString())){
						jsonObject = new JSONObject();
						try {
							jsonObject.put("feedbackContent", editText_problem_tick.getText());
							jsonObject.put("email", editText_problem_email.getText());
							// userName comes from the saved user_account preference and is sent as
							// an empty string when none was stored.
							jsonObject.put("userName", PreferenceUtils.getPrefString(this, "user_account", ""));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new ProblemAsyncTask().execute(jsonObject.toString());
					}else{
						MyToast.showShort(this, "请输入正确格式的邮箱");
					}
				}else{
					MyToast.showShort(this, "请输入邮箱地址");
				}
			}else{
				MyToast.showShort(this, "反馈的内容不能为空");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * reponse is written in doInBackground and read in onPostExecute only when the request
	 * returned true.
	 */
	class ProblemAsyncTask extends AsyncTask<String, Void, Boolean>{
		private String reponse;

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// Success is judged by a substring match on the raw reply, not by parsing it.
				if(reponse.contains("提交成功")){
					MyToast.showShort(ProblemTickAcitivity.this, "提交成功，谢谢反馈");
					finish();
				}else{
					MyToast.showShort(ProblemTickAcitivity.this, "提交失败，重新提交");
				}
			}else{
				MyToast.showShort(ProblemTickAcitivity.this, "提交失败，重新提交");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				reponse = HttpUtils.doPost(Constant.POST_IP+"userinfo/feedback", params[0]);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		
	}
}

/*
 * Confirms a login on a television that the user scanned. The confirm button posts the television
 * code from the intent and the logged-in user's code to the confirm endpoint, and the screen then
 * closes. Cancel and back close it without sending anything.
 */
package com.valtetro.goodstudent.middle.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ResultBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanLoginActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_login_ok;
	private TextView tv_login_cancel;
	private String televisionCode;
	private String userCode;
	private JSONObject jsonObject;
	private String jsonString;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sacn_login);
		setTitle(R.string.title_activity_scan_login);
		
		btn_login_ok = (Button) findViewById(R.id.btn_scan_login_ok);
		tv_login_cancel = (TextView) findViewById(R.id.tv_scan_login_cancel);
		
		backButton = getBtn_Left();
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScanLoginActivity.this.finish();
			}
		});
		btn_login_ok.setOnClickListener(this);
		tv_login_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_scan_login_ok:
			// Read at click time rather than in onCreate; a missing extra is put as null, which
			// JSONObject.put treats as removing the key.
			televisionCode = getIntent().getStringExtra("televisionCode");
			userCode = Constant.userLogin.getUserInfo().getCode();
			jsonObject = new JSONObject();
			try {
				jsonObject.put("televisionCode", televisionCode);
				jsonObject.put("userCode", userCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonString = jsonObject.toString();
			// The request id goes in the confirm URL's query string, while the JSON travels as the
			// POST body.
			String requestId = Constant.makeNumbers(null, null);
			new ScanConfirmLoginTask().execute(jsonString,requestId);
			break;
			
		case R.id.tv_scan_login_cancel:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * params[0] is the JSON body and params[1] the request id, matching the execute call in
	 * onClick.
	 */
	class ScanConfirmLoginTask extends AsyncTask<String, Void, Boolean>{

		private String confirmUrlString;
		private String confirmUrl;


		@Override
		protected Boolean doInBackground(String... params) {
			confirmUrl = Constant.CIBN_IP + "login/confirm?requestId="+ params[1];
			try {
				confirmUrlString = HttpUtils.doPost(confirmUrl, params[0]);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The reply is parsed before result is checked, and every branch below ends in
			// finish(), so the screen closes whatever the server answers and also when the request
			// fails.
			ResultBean resultBean = JsonUtil.getEntityFromJson(confirmUrlString, ResultBean.class);
			if(result){
				if("Success".equals(resultBean.code)){
					finish();
				}else{
					finish();
				}
			}else{
				finish();
			}
			
		}
		
	}
}

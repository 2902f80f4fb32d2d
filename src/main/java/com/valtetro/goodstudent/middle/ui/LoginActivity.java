/*
 * Logs a user in with a mobile number and password, then runs a chain of AsyncTasks in which each
 * onPostExecute, on the UI thread, starts the next task. A successful login stores the UserLogin
 * in Constant.userLogin and saves the entered credentials. GetUserConfigTask then fetches the
 * server textbook configs and merges them with local ones through Stage_Grade_Service. A non-empty
 * merge goes to UploadConfigsTask, then ModifyUserInfo pushes the default grade code, and
 * GetUserInfoTask loads Constant.userInfo and closes the screen; an empty merge or a failed fetch
 * jumps straight to GetUserInfoTask. The outer fields username, password and userBean carry state
 * between these tasks, so their order matters.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ConfigBean;
import com.valtetro.goodstudent.middle.bean.ResponseBean;
import com.valtetro.goodstudent.middle.bean.StageEntity;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.bean.UserLogin;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private final String TAG = "LoginActivity";

	private ImageView imageView_login_user, imageView_login_pro;
	private EditText etAccount, etPsd;
	/**
	 * Set by LoginAsyncTask on its worker thread and read later on the UI thread by the chained
	 * tasks for the user code and name; it stays null until a login reply is parsed.
	 */
	private UserLogin userBean;
	/**
	 * Captured by initData right before the request, so the values saved on success are the ones
	 * that were sent, even if the fields change while the request runs.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_login);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		setTitle(R.string.title_activity_login);
		hideBtnRight();
		etAccount = (EditText) findViewById(R.id.editText_login_user);
		etPsd = (EditText) findViewById(R.id.editText_login_pro);
		imageView_login_user = (ImageView) findViewById(R.id.imageView_login_user);
		imageView_login_pro = (ImageView) findViewById(R.id.imageView_login_pro);
		etPsd.addTextChangedListener(this);
		etAccount.addTextChangedListener(this);

		findViewById(R.id.imageView_login).setOnClickListener(this);
		findViewById(R.id.textView_login_sign).setOnClickListener(this);
		findViewById(R.id.textView_login_pro).setOnClickListener(this);
		getBtn_Left().setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valtetro.goodstudent.middle.ui.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		// Prefills both fields with the last saved credentials, and a missing key shows as an
		// empty field; because this runs on every resume, text typed before leaving the screen is
		// replaced.
		String account = PreferenceUtils.getPrefString(this, "user_account",
				null);
		String psd = PreferenceUtils.getPrefString(this, "user_psd", null);
		etAccount.setText(account == null ? "" : account);
		etPsd.setText(psd == null ? "" : psd);
		super.onResume();
	}

	/**
	 * JSON 封装 用户信息的实体
	 * 
	 * @return
	 */
	private String initData() {
		// Builds the login body from the current field text plus the device IP, OS release and
		// model; on JSONException the method returns null, and that null is what gets passed to
		// LoginAsyncTask.
		username = etAccount.getText().toString();
		password = etPsd.getText().toString();
		JSONObject jsonObject = new JSONObject();
		String json = null;
		try {
			jsonObject.put("ip", HttpUtils.getLocalIpAddress());
			jsonObject.put("loginSystem", android.os.Build.VERSION.RELEASE);
			jsonObject.put("loginDevice", android.os.Build.MODEL);
			jsonObject.put("password", password);
			jsonObject.put("userName", username);
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.textView_login_sign:
			intent = new Intent();
			intent.setClass(this, SignActivity.class);
			break;
		case R.id.textView_login_pro:
			intent = new Intent();
			// Passes the typed account under the extra key "moblie" even when it is empty or
			// malformed.
			intent.putExtra("moblie", etAccount.getText().toString());
			intent.setClass(this, FindPassWordActivity.class);
			break;
		case R.id.imageView_login:
			// 实现登录
			String moblie = etAccount.getText().toString();
			// Checks run in order: empty account, empty password, then mobile format; the early
			// returns also skip the startActivity step at the end, where intent would be null
			// anyway.
			if (moblie.equals("")) {
				MyToast.showShort(this, "手机号不能为空");
				return;
			}
			if (etPsd.getText().toString().equals("")) {
				MyToast.showShort(this, "密码不能为空");
				return;
			}
			if (StringUtil.isMobile(moblie)) {
				new LoginAsyncTask().execute(initData());
			} else {
				MyToast.showShort(this, "您输入的手机号码格式不正确...");
			}
			break;
		default:
			break;
		}
		// Only the sign-up and password-recovery cases set intent, so the back and login cases
		// never start an activity here.
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both icons are re-evaluated on every edit because one listener watches both fields and s
		// does not say which field changed.
		if (etAccount.getText().length() > 0) {
			imageView_login_user.setImageResource(R.drawable.login_moren);
		} else {
			imageView_login_user.setImageResource(R.drawable.login_tianxie);
		}
		if (etPsd.getText().length() > 0) {
			imageView_login_pro.setImageResource(R.drawable.login_pro_moren);
		} else {
			imageView_login_pro.setImageResource(R.drawable.login_pro_tianxie);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Posts the login JSON and parses the reply into userBean. Only an IOException counts as
	 * failure, so a reply that parses to null or has an empty log code still returns true and is
	 * rejected in onPostExecute.
	 */
	class LoginAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {// 请求成功
				// A true result alone is not enough: login succeeds only when a bean was parsed
				// and its log code is non-empty, otherwise the same failure toast as a network
				// error appears.
				if (userBean == null || userBean.getLogCode().equals("")) {
					MyToast.showShort(LoginActivity.this, "登录失败");
				} else {
					MyToast.showShort(LoginActivity.this, "登录成功");
					Constant.userLogin = userBean;
					// 账号密码保存到SharedPreferences
					PreferenceUtils.setPrefString(LoginActivity.this,
							"user_account", username);
					PreferenceUtils.setPrefString(LoginActivity.this,
							"user_psd", password);
					// Only this branch continues the chain; both failure paths stop here and leave
					// the activity open.
					new GetUserConfigTask().execute(userBean.getUserInfo()
							.getUserName());// 获取服务器上的教材信息
				}
			} else {
				MyToast.showShort(LoginActivity.this, "登录失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "登陆");
			Boolean bool;
			try {
				String result = HttpUtils.doPost(Constant.POST_IP
						+ "userinfo/login", params[0]);
				userBean = JsonUtil.getEntityFromJson(result, UserLogin.class);
				bool = true;
			} catch (IOException e) {
				bool = false;
				e.printStackTrace();
			}

			return bool;
		}
	}

	/**
	 * 获取服务器上的教材配置信息，与本地配置合并后上传
	 * 
	 */
	class GetUserConfigTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Fetches the user's textbook configs as a JSON array and parses each element into
		 * configBeans; HTTP, I/O and JSON errors all return false, and then configBeans is not
		 * used.
		 */
		private String resultJson;
		List<ConfigBean> configBeans = new ArrayList<>();

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "获取服务器上的教材配置信息");
			Boolean bool;
			try {
				// params[0] is the user name from the login reply, placed as a path segment of the
				// request URL.
				resultJson = HttpUtils.get(Constant.POST_IP + "my/initinfo/"
						+ params[0] + "/all/find.json");
				JSONArray jsonArray = new JSONArray(resultJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					configBeans.add(JsonUtil.getEntityFromJson(
							jsonArray.getString(i), ConfigBean.class));
				}
				bool = true;
			} catch (HttpUtils.ApiException e) {
				bool = false;
				e.printStackTrace();
			} catch (IOException e2) {
				bool = false;
				e2.printStackTrace();
			} catch (JSONException e3) {
				bool = false;
				e3.printStackTrace();
			}
			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 合并服务器和本地的教材配置信息
				List<ConfigBean> allConfig = Stage_Grade_Service.getInstance()
						.mergeConfig(configBeans);
				// Defaults to true when the key was never written, so a fresh install takes the
				// first-login branch.
				boolean isFirstLogin = PreferenceUtils.getPrefBoolean(
						LoginActivity.this, "app_first_login", true);
				if (allConfig != null && !allConfig.isEmpty()) {
					if (isFirstLogin) {// 如果第一次登陆，取第二个学段的配置作为默认学年和学科
						List<StageEntity> stages = Stage_Grade_Service
								.getInstance().getAllStage();
						List<ConfigBean> configs = Stage_Grade_Service
								.getInstance().getConfigsByStage(
										stages.get(1).getCode());
						if (configs != null && !configs.isEmpty()) {// 用第一条配置作为默认的学科和学年
							PreferenceUtils.setPrefString(LoginActivity.this,
									"default_grade_code", configs.get(0)
											.getGrade());
							PreferenceUtils.setPrefString(LoginActivity.this,
									"default_subject_code", configs.get(0)
											.getSubject());
							// The flag is cleared only after defaults were stored, so an empty
							// config list for that stage leaves it true and the defaults are tried
							// again on the next login.
							PreferenceUtils.setPrefBoolean(LoginActivity.this,
									"app_first_login", false);
						}
					}

					// 将合并得到结果，上传至服务器
					Gson gson = new Gson();
					String configJson = gson.toJson(allConfig);
					System.out.println("配置信息  json   ===" + configJson);
					// From here the chain goes on through UploadConfigsTask to ModifyUserInfo and
					// then GetUserInfoTask.
					new UploadConfigsTask().execute(configJson);
				} else {
					// With no configs to sync, the login goes on to the user's info and closes.
					new GetUserInfoTask().execute(Constant.POST_IP
							+ "userinfo/get/" + userBean.getUserInfo().getCode());
				}
			} else {
				MyToast.showShort(LoginActivity.this, "同步教材信息失败...");
				// The login itself succeeded, so it still loads the user's info and closes.
				new GetUserInfoTask().execute(Constant.POST_IP
						+ "userinfo/get/" + userBean.getUserInfo().getCode());
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Last step of the chain: loads the profile from the given URL into Constant.userInfo, and it
	 * closes the login screen only on success. Any exception, including a parse error, returns
	 * false and leaves the activity open with no message.
	 */
	class GetUserInfoTask extends AsyncTask<String, Void, Boolean> {
		private String userInfo;

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				LoginActivity.this.finish();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "获取用户信息");
			Boolean bool;
			try {
				userInfo = HttpUtils.get(params[0]);
				Constant.userInfo = JsonUtil.getEntityFromJson(userInfo,
						UserBean.class);
				bool = true;
			} catch (Exception e) {
				bool = false;
				e.printStackTrace();
			}
			return bool;
		}

	}

	/**
	 * 将合并后的教材配置信息上传到服务器
	 */
	class UploadConfigsTask extends AsyncTask<String, Void, Boolean> {
		ResponseBean response;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "上传同步后的教材信息");
			Boolean bool;
			try {
				String responseJsonStr = HttpUtils.doPost(Constant.POST_IP
						+ "my/initinfo/muti/create.json", params[0]);
				response = JsonUtil.getEntityFromJson(responseJsonStr,
						ResponseBean.class);
				bool = true;
			} catch (IOException e) {
				e.printStackTrace();
				bool = false;
			}
			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 更新个人信息表中的学年代码
				String jsonStr = null;
				try {
					JSONObject valuePairs = new JSONObject();
					// Sends the default grade stored during first login, or an empty string if
					// none was stored, together with the user code from Constant.userLogin, which
					// LoginAsyncTask set.
					valuePairs.put("gradeCode", PreferenceUtils
							.getPrefString(LoginActivity.this,
									"default_grade_code", ""));
					valuePairs.put("code",
							Constant.userLogin.getUserInfo().getCode());
					jsonStr = valuePairs.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If building the JSON failed, jsonStr stays null and that null is still passed
				// on.
				new ModifyUserInfo().execute(jsonStr);
			} else {
				MyToast.showShort(LoginActivity.this, "同步教材信息失败...");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 同步个人信息表中的默认学年代码字段
	 */
	private class ModifyUserInfo extends AsyncTask<String, Void, Boolean> {
		String response;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean bool;
			try {
				String urlPath = Constant.POST_IP + "userinfo/complete/update";
				response = HttpUtils.doPut(urlPath, params[0]);
				bool = true;
			} catch (IOException e) {
				e.printStackTrace();
				bool = false;
			}
			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Success is decided by a substring match on the raw PUT reply; only then is the
				// profile fetched and the screen closed.
				if (response.contains("success")) {
					new GetUserInfoTask().execute(Constant.POST_IP
							+ "userinfo/get/"
							+ userBean.getUserInfo().getCode());
				} else {
					MyToast.show(LoginActivity.this, "同步个人信息失败！", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(LoginActivity.this, "同步个人信息失败！", Toast.LENGTH_SHORT);
			}
		}
	}
}

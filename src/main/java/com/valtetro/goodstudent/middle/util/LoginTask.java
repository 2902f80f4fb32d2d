/*
 * Logs a user in on a background thread, then runs a fixed chain of follow-up requests, each
 * started from the previous task's onPostExecute so they run strictly one after another. After a
 * successful login, the account and password are saved and the server's grade and subject configs
 * are fetched and merged with local ones. The merged list is uploaded, the default grade is
 * written to the user's profile, and the full user info is finally fetched into Constant.userInfo.
 * The nested tasks read the outer instance's userBean and mContext, so they depend on this task's
 * login having succeeded.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valtetro.goodstudent.middle.bean.ConfigBean;
import com.valtetro.goodstudent.middle.bean.ResponseBean;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.bean.UserLogin;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, Boolean> {
    private final String TAG = "LoginTask";

    /**
     * Used for toasts and preference writes by this task and by every nested task in the chain.
     */
    private Context mContext;
    /**
     * Parsed login response, set in doInBackground and read later by the nested tasks to get the
     * user's name and code.
     */
    private UserLogin userBean;

    /**
     * Copied from the execute arguments so that onPostExecute can save them only after a
     * successful login.
     */
    private String userName;
    private String userPsd;
    public LoginTask(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Expects three arguments: the request body for the login POST, then the account and the
        // password to remember.
        userName = params[1];
        userPsd = params[2];
        try {
            String json = HttpUtils.doPost(Constant.POST_IP + "userinfo/login", params[0]);
            // Returning true only means the request completed; whether the login was accepted is
            // decided in onPostExecute from the parsed bean.
            userBean = JsonUtil.getEntityFromJson(json, UserLogin.class);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A login counts as successful only when the request completed, the response parsed to a
        // bean and its log code is non-empty.
        if (result && userBean != null && !userBean.getLogCode().equals("")){
        	//登陆成功
        	Constant.userLogin = userBean;
        	//本地保存登陆帐号和密码
        	PreferenceUtils.setPrefString(mContext, "user_account", userName);
        	// These literal keys are the same strings as PreferenceConstants.USER_ACCOUNT and
        	// USER_PSD.
        	PreferenceUtils.setPrefString(mContext, "user_psd", userPsd);
        	//新建线程获取用户的年级科目配置信息
        	new GetUserConfigTask().execute(userBean.getUserInfo().getUserName());
        } else {
            MyToast.showShort(mContext, "登录失败");
        }

        super.onPostExecute(result);
    }

    
    /**
     * Last step of the chain: GETs the full URL passed as the only argument and stores the parsed
     * user info globally in Constant.userInfo.
     */
    class GetUserInfoTask extends AsyncTask<String, Void, Boolean> {
        private String userInfo;

        @Override
        protected void onPostExecute(Boolean result) {
            if (result){
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.i(TAG, "获取用户信息");
            try {
                userInfo = HttpUtils.get(params[0]);
                Constant.userInfo = JsonUtil.getEntityFromJson(userInfo, UserBean.class);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    
    /**
     * 隐式更新用户信息，补充默认年级
     */
    private class ModifyUserInfo extends AsyncTask<String, Void, Boolean>{
    	
    	String response;

		@Override
		protected Boolean doInBackground(String... param) {
			String url = Constant.POST_IP + "userinfo/complete/update";
			try {
				// Sends the JSON built by UploadConfigsTask; a null argument arrives here when
				// building that JSON failed.
				response = HttpUtils.doPut(url, param[0]);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// This is a substring check on the raw body, so any response text containing the
				// word leads to the user info refresh.
				if(response.contains("success")){
	        		new GetUserInfoTask().execute(Constant.POST_IP + "userinfo/get/" + userBean.getUserInfo().getCode());
	        	}else{
	        		MyToast.show(mContext, "同步个人信息失败！", Toast.LENGTH_SHORT);
	        	}
			} else {
				MyToast.show(mContext, "同步个人信息失败！", Toast.LENGTH_SHORT);
			}
			
		}
    	
    }
    
    /**
	 * 异步  上传同步后的教材配置信息
	 */
	class UploadConfigsTask extends AsyncTask<String, Void, Boolean>{
		ResponseBean response;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "上传同步后的教材信息");
			String url = Constant.POST_IP+"my/initinfo/muti/create.json";
			try {
				String res = HttpUtils.doPost(url, params[0]);
				response = JsonUtil.getEntityFromJson(res, ResponseBean.class);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only an IOException fails this step; the parsed ResponseBean is not examined before
			// the chain moves on.
			if (result) {
				String jsonStr = null;
				try {
					JSONObject valuePairs = new JSONObject();
					// The profile update carries the locally stored default grade, or an empty
					// string when none was saved, together with the logged-in user's code.
					valuePairs.put("gradeCode",PreferenceUtils.getPrefString(mContext, PreferenceConstants.USER_DEFAULT_GRADE, ""));
					valuePairs.put("code", Constant.userLogin.getUserInfo().getCode());
					jsonStr = valuePairs.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If building the JSON threw, jsonStr is still null here and is passed on as is.
				new ModifyUserInfo().execute(jsonStr);
			} else {
				MyToast.showShort(mContext, "同步教材信息失败...");
			}
			
			super.onPostExecute(result);
		}
	}
	/**
	 * 获取后台的年级科目配置信息
	 */
	class GetUserConfigTask extends AsyncTask<String, Void, Boolean>{
		private String resultJson;		
		List<ConfigBean> configBeans = new ArrayList<ConfigBean>();
		
		@Override
		protected Boolean doInBackground(String... params) {
			// The only argument is the user name taken from the login response.
			String url = Constant.POST_IP+"my/initinfo/"+params[0]+"/all/find.json";
			try {
				
				resultJson = HttpUtils.get(url);
				JSONArray jsonArray = new JSONArray(resultJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each array element is re-read as a string and parsed on its own; a failure
					// on any element ends the fetch with false.
					configBeans.add(JsonUtil.getEntityFromJson(jsonArray.getString(i), ConfigBean.class));
				}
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
				//与本地保存的配置合并
				List<ConfigBean> allConfig = Stage_Grade_Service.getInstance().mergeConfig(configBeans);
				if(allConfig != null){
					Gson gson = new Gson();
					String configJson = gson.toJson(allConfig);
					System.out.println("配置信息  json   ===" +configJson);
					new UploadConfigsTask().execute(configJson);
				}
			} else {
				MyToast.showShort(mContext, "同步教材信息失败...");
				// The login itself succeeded, so the user's info is still loaded.
				new GetUserInfoTask().execute(Constant.POST_IP + "userinfo/get/" + userBean.getUserInfo().getCode());
			}
			super.onPostExecute(result);
		}
	}
}

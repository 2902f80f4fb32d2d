/*
 * Fetches a verification code in the background. doInBackground GETs the URL in params[0] through
 * HttpUtils.get, and onPostExecute stores the reply's "code" field in Constant.auto_code and shows
 * a success toast. An exception during the request, a reply without "code", or a parse failure
 * each show the failure toast instead.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeAsyncTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Set on the background thread and read in onPostExecute. When doInBackground returns false it
     * may be unset, which is why it is read only when result is true.
     */
    private String respond;
    private Context context;

    public GetCodeAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // A plain substring check. A body that contains "code" without that key throws
            // JSONException, which counts as a failure.
            if (respond.contains("code"))
                try {
                    Constant.auto_code = new JSONObject(respond).getString("code");
                    MyToast.showShort(context, "验证码获取成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.showShort(context, "验证码获取失败");
                }
            else
                MyToast.showShort(context, "验证码获取失败");
        } else
            MyToast.showShort(context, "验证码获取失败");
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Any exception, including an ApiException for a failure status or an "errno" body,
            // turns into a false result.
            respond = HttpUtils.get(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}

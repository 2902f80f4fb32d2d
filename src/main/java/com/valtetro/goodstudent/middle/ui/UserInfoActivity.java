/*
 * Shows the signed-in user's account, nickname, grade and head portrait from the shared
 * Constant.userInfo, and sends changes to the server in background AsyncTasks. Tapping the head
 * portrait opens PopupWindows, which either takes a camera photo or opens PictureActivity. A
 * camera photo's file path is kept in the path field, also across recreation. On a successful
 * result, UploadTask shrinks large files, uploads the image and passes the new URL to
 * ModifyUserInfo. A nickname edit goes straight to ModifyUserInfo, which on success runs
 * GetUserInfoTask to reload Constant.userInfo and redraw through setData; logout clears saved
 * login state and restarts at MainActivity.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ResponseBean;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.main.Bimp;
import com.valtetro.goodstudent.middle.upyun.UpYunException;
import com.valtetro.goodstudent.middle.upyun.UpYunUtils;
import com.valtetro.goodstudent.middle.upyun.Uploader;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.FileUtils;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.ImageUtil;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal center: shows the logged-in user's information and lets the user
 * change the nickname, head portrait and book type, or log out.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the lifecycle methods and by GetUserInfoTask.
     */
    private final String TAG = "UserInfoActivity";
    private View rootView;
    private RoundImageView ivHead;//avatar
    private TextView tvAccount;//account number
    private TextView tvNickName;//nick name
    private TextView tvGrade;//grade
    private RelativeLayout nickNameLayout;
    private Button btnLogout;// logout button
    /**
     * Read from the "user_account" preference in initView, with null as the default when nothing
     * was saved.
     */
    private String mobile;// cell mobile phone number


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_user_info);
        // Registers with the application so that the logout path can close this screen together
        // with the others through removeAllActivity.
        MyApplication.getInstance().addActvity(this);
        // The camera may run while this activity is recreated; the photo's path comes back here.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        initView();
        Log.i(TAG, "onCreate()");
    }

    /**
     * Initialize the controls
     */
    private void initView() {
        // top title bar
        hideBtnRight();
        setTitle("个人中心");

        // Anchor view for PopupWindows, which is shown at the bottom of this view.
        rootView = findViewById(R.id.user_info);
        // avatar
        ivHead = (RoundImageView) findViewById(R.id.iv_headPortrait);
        nickNameLayout = (RelativeLayout) findViewById(R.id.rl_nickName);
        nickNameLayout.setOnClickListener(this);
        // nick name
        tvNickName = (TextView) findViewById(R.id.tv_nickName);
        // account
        tvAccount = (TextView) findViewById(R.id.tv_account);
        // user grade
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        // exit button
        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        //modify book type
        View rlBookType = findViewById(R.id.rl_booktype);
        rlBookType.setOnClickListener(this);

        // return button
        getBtn_Left().setOnClickListener(this);
        // avatar
        ivHead.setOnClickListener(this);
        // Null when no account has been stored in preferences.
        mobile = PreferenceUtils.getPrefString(this, "user_account", null);

    }

    /**
     * Puts the current user information into the controls
     */
    private void setData() {

        // Stays empty when there is no grade code, so the grade view shows a blank text.
        String gradeName = "";
        if (Constant.userInfo.gradeCode != null) {
            // The code is turned into a display name through Stage_Grade_Service.
            gradeName = Stage_Grade_Service.getInstance().getGradeName(Constant.userInfo.gradeCode);
        }

        // head portrait, or the default one when none is set
        if (Constant.userInfo != null && Constant.userInfo.imagePath != null && !"".equals(Constant.userInfo.imagePath)) {
            // An empty imagePath is treated the same as null, so only a non-empty URL goes to
            // ImageLoader.
            ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath, ivHead);
        } else {
            ivHead.setImageResource(R.drawable.ic_head_default);
        }
        // Falls back to userName only when nickName is null; an empty nickname is shown as it is.
        tvNickName.setText(Constant.userInfo.nickName == null ? Constant.userInfo.userName : Constant.userInfo.nickName);
        tvAccount.setText(Constant.userInfo.mobile);
        tvGrade.setText(gradeName);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        // Runs on every resume, so returning from ModifyBookTypeActivity, PictureActivity or the
        // camera redraws from the current Constant.userInfo.
        setData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_headPortrait:
                //picture to upload
                PopupWindows popupWindow = new PopupWindows(UserInfoActivity.this, rootView);
                break;
            case R.id.base_btn_back:
                // back
                finish();
                break;
            case R.id.rl_nickName:
                // modify nickname
                showDialog("修改昵称", "nickname");
                break;
            case R.id.rl_booktype:
                Intent intent = new Intent(UserInfoActivity.this, ModifyBookTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                // exit
                new LogoutTask().execute(Constant.userLogin.getLogCode());
                break;

            default:
                break;
        }
    }

    /**
     * Take picture
     */
    private String path;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x000000;

    public void photo() {
        // Photos go to a folder on external storage; each file is named by the current time in
        // milliseconds, e.g. "<millis>.jpg", so successive photos do not overwrite each other.
        String photoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/XGR/";

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(photoFile, String.valueOf(System.currentTimeMillis())
                + ".jpg");
        if (!file.getParentFile().exists()) {//check the folder of saved file is exists
            file.getParentFile().mkdirs();//if  folder is  not exists, create the folder
        }
        // Recorded before the camera starts, because the result Intent does not carry the file
        // location; onSaveInstanceState keeps it if the activity is destroyed meanwhile.
        path = file.getPath();


        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra("orientation", 0);
        // With EXTRA_OUTPUT set, the camera writes the full-size image to this file instead of
        // returning only a small thumbnail in the result data.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Paired with the restore in onCreate so the photo path survives a recreation while the
        // camera is open.
        outState.putString("path", path);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The path field is set by photo() and kept across a recreation of this activity.
                // If it is still null, the photo is not uploaded.
                if (resultCode == RESULT_OK && path != null) {

                    // The result Intent is ignored; the image is read from the file at path.
                    new UploadTask().execute(path);

                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows a dialog to set up the nick name
     *
     * @param title Custom dialog box title
     * @param type  object type (e.g. nickname)
     */
    private void showDialog(String title, String type) {
        // Inflated once and captured by the listener, so the positive button reads the EditText of
        // this same dialog.
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The negative button has no listener, so it only closes the dialog.
        builder.setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText inputEditText = (EditText) view.findViewById(R.id.dialog_edit);

                // Only an empty input is rejected; a nickname of spaces alone is still sent.
                if (inputEditText.getText().toString().length() > 0) {
                    // Rewrite data
                    String jsonStr = null;
                    try {
                        JSONObject valuePairs = new JSONObject();
                        valuePairs.put("nickName", inputEditText.getText().toString());
                        // The user code from the login object tells the server which record to
                        // update.
                        valuePairs.put("code", Constant.userLogin.getUserInfo().getCode());

                        jsonStr = valuePairs.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new ModifyUserInfo().execute(jsonStr);

                } else {
                    MyToast.show(UserInfoActivity.this, "输入为空,修改失败", Toast.LENGTH_SHORT);
                }
            }
        });
        builder.show();
    }

    /**
     * Exit task
     */
    class LogoutTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set in the background and read in onPostExecute; it stays null if the request or parsing
         * throws.
         */
        ResponseBean response;

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                // GET to POST_IP + "userinfo/<logCode>/logout".
                String res = HttpUtils.get(Constant.POST_IP + "userinfo/" + params[0] + "/logout");

                response = JsonUtil.getEntityFromJson(res, ResponseBean.class);
                // True only means the request and parsing finished; whether the server accepted
                // the logout is decided by the "success" check in onPostExecute.
                return true;
            } catch (HttpUtils.ApiException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A logout counts as successful only when the task finished and the response code
            // contains "success".
            if (result && response != null && response.getCode().contains("success")) {
                // logout succeeded, clear the saved login state and go back to the main page
                Constant.userLogin.setLogCode(null);  // to place the value of the code to null
                // The stored password becomes an empty string, the default grade and subject codes
                // are cleared, and the first-login flag is set back to true.
                PreferenceUtils.setPrefString(UserInfoActivity.this, "user_psd", "");
                PreferenceUtils.setPrefString(UserInfoActivity.this, "default_grade_code", null);
                PreferenceUtils.setPrefString(UserInfoActivity.this, "default_subject_code", null);
                PreferenceUtils.setPrefBoolean(UserInfoActivity.this, "app_first_login", true);

                // Drops the locally stored book-type choice of this user.
                Stage_Grade_Service.getInstance().clearUserConfig_booktype();

                // Other activities are removed first and then MainActivity is started.
                MyApplication.getInstance().removeAllActivity();
                Intent intent2 = new Intent(UserInfoActivity.this, MainActivity.class);
                startActivity(intent2);


            } else {
                // The server's message is shown when present and non-empty; otherwise a generic
                // failure toast is shown.
                if (response != null && response.getMsg() != null && !"".equals(response.getMsg())) {
                    MyToast.showShort(UserInfoActivity.this, response.getMsg());
                } else {
                    MyToast.showShort(UserInfoActivity.this, "登出失败");
                }

            }
            super.onPostExecute(result);
        }

    }


    /**
     * Fetches the user by code from "userinfo/get/<code>" and replaces Constant.userInfo with the
     * parsed bean.
     */
    class GetUserInfoTask extends AsyncTask<String, Void, Boolean> {
        private String userInfoJson;

        @Override
        protected Boolean doInBackground(String... params) {
            String code = params[0];
            try {
                String url = Constant.POST_IP + "userinfo/get/" + code;
                Log.i(TAG, "查找用户信息   url =======    " + url);
                userInfoJson = HttpUtils.get(url);
                Log.i(TAG, "查找用户信息  userInfoJson  ===    " + userInfoJson);
                UserBean userBean = JsonUtil.getEntityFromJson(userInfoJson, UserBean.class);
                // A null bean leaves the previous user info in place; the task still returns true,
                // so setData redraws the old values.
                if (userBean != null) {
                    Constant.userInfo = userBean;
                }
                return true;
            } catch (HttpUtils.ApiException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // On success the views are refreshed from the newly stored Constant.userInfo.
            if (result) {
                setData();
            } else {
                MyToast.show(UserInfoActivity.this, "获取用户信息失败...", Toast.LENGTH_SHORT);
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Modify personal center information : nick name or head image
     */
    private class ModifyUserInfo extends AsyncTask<String, Void, Boolean> {

        /**
         * Raw response body of the PUT, checked later for the substring "success".
         */
        String response;

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request; onPostExecute closes it on every outcome.
            DialogUtil.showProgressDialog(UserInfoActivity.this, "提交中... ");
        }

        @Override
        protected Boolean doInBackground(String... param) {
            String url = Constant.POST_IP + "userinfo/complete/update";
            try {
                // The body is the JSON built by showDialog or UploadTask, holding "code" plus
                // either "nickName" or "imagePath"; only IOException is caught here.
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
            // Hide progress bar
            setProgressBarIndeterminateVisibility(false);
            if (result) {
                // A plain substring test, so any response text containing "success" counts as
                // accepted.
                if (response.contains("success")) {

                    // Reloads the user so the views show the server's stored values; the toast
                    // below appears at once, before the reload finishes.
                    new GetUserInfoTask().execute(Constant.userLogin.getUserInfo().getCode());

                    MyToast.show(UserInfoActivity.this, "提交成功！", Toast.LENGTH_SHORT);
                } else {
                    MyToast.show(UserInfoActivity.this, "提交失败！", Toast.LENGTH_SHORT);
                }
            } else {
                MyToast.show(UserInfoActivity.this, "提交失败！", Toast.LENGTH_SHORT);
            }

        }

    }


    /**
     * upload image
     */
    public class UploadTask extends AsyncTask<String, Void, String> {

        /**
         * Shadows the activity's path field and may be replaced by the path of the compressed
         * file.
         */
        String path;

        @Override
        protected String doInBackground(String... params) {

            path = params[0];
            String url = null;

            long size = 0;
            try {
                // If reading the size throws, size stays 0 and the image is uploaded without
                // compression.
                size = FileUtils.getFileSizes(new File(path));

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // images larger than 100 KB are compressed before upload
            if (size > (100 * 1024)) {
                // For example a 250 KB file is 256000 bytes, more than 102400, so it is decoded
                // and saved again; an 80 KB file (81920 bytes) is uploaded as it is.
                Bitmap bitmap = ImageUtil.getBitmapFromPath(path, UserInfoActivity.this);
                // The path returned by saveBitmap is the one that gets uploaded.
                path = FileUtils.saveBitmap(bitmap, path);
            }

            // The storage key is "/test/<makeNumbers>.jpg", built with File.separator; the policy
            // combines key, expiration and bucket, and the signature is computed over the policy
            // joined with "&" and the API key.
            try {

                //Save the path
                String SAVE_KEY = java.io.File.separator + "test"
                        + java.io.File.separator + Constant.makeNumbers(null, null) + ".jpg";
                // Generate a policy  string
                String policy = UpYunUtils.makePolicy(SAVE_KEY, Constant.EXPIRATION,
                        "YOUR_BUCKET");

                // Signature
                String signature = UpYunUtils.signature(policy + "&YOUR_API_KEY");

                // Upload the file
                System.out.println("拍照上传的头像  ====     " + path);
                // Returns the stored file's path on success; on UpYunException url stays null,
                // which onPostExecute treats as failure.
                url = Uploader.upload(policy, signature, "YOUR_BUCKET", path);
            } catch (UpYunException e) {
                e.printStackTrace();
            }

            return url;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (result != null) {
                // For example a result of "/test/123.jpg" gives SERVER +
                // "upyun/YOUR_BUCKET/test/123.jpg".
                String resultUrl = Constant.SERVER + "upyun/YOUR_BUCKET" + result;
                System.out.println("resultUrl  =  " + resultUrl);
                // Kept in a static field of Bimp so other screens can read the latest head URL.
                Bimp.resultHeadUrl = resultUrl;

                // Rewrite data
                String jsonStr = null;
                try {
                    JSONObject valuePairs = new JSONObject();
                    valuePairs.put("imagePath", resultUrl);
                    valuePairs.put("code", Constant.userLogin.getUserInfo().getCode());

                    jsonStr = valuePairs.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved through the same update task as the nickname, which then reloads the user
                // info.
                new ModifyUserInfo().execute(jsonStr);

            } else {
                Toast.makeText(UserInfoActivity.this.getApplicationContext(), "上传失败     " + result,
                        Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Popup window to choose how the head portrait is uploaded
     */
    public class PopupWindows extends PopupWindow {

        /**
         * Builds, styles and shows the popup in the constructor, so creating an instance is enough
         * to display it.
         */
        public PopupWindows(final Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.rl_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // A background drawable together with focusable and outside-touchable lets a touch
            // outside the window or the back key dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Full-screen window anchored at the bottom of parent, with no offset.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // photo() starts the camera for a result; the popup is dismissed after the
                    // intent has been sent.
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Started with startActivity, not for a result, so onActivityResult never
                    // handles its outcome; the views refresh through onResume.
                    Intent intent = new Intent(UserInfoActivity.this, PictureActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel only closes the popup.
                    dismiss();
                }
            });
        }
    }

}

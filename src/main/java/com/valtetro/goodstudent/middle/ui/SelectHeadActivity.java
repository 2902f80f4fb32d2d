/*
 * Lets the user pick one image from a grid handed in through the intent, uploads it to UpYun, then
 * sends the resulting URL to the server as the user's new head image. The grid adapter keeps the
 * chosen file path in selPath. The confirm button starts UploadTask, whose onPostExecute builds a
 * JSON body and starts ModifyUserInfo, so the two network steps run one after the other. The
 * progress dialog opened before the upload stays up across both tasks. It is closed when the
 * upload fails or when the profile update finishes, and the screen closes only in the second case.
 */
package com.valtetro.goodstudent.middle.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.HeadGridAdapter;
import com.valtetro.goodstudent.middle.bean.ImageItem;
import com.valtetro.goodstudent.middle.main.AlbumHelper;
import com.valtetro.goodstudent.middle.main.Bimp;
import com.valtetro.goodstudent.middle.upyun.UpYunException;
import com.valtetro.goodstudent.middle.upyun.UpYunUtils;
import com.valtetro.goodstudent.middle.upyun.Uploader;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectHeadActivity extends BaseActivity implements View.OnClickListener{
	List<ImageItem> dataList;
	GridView gridView;
	HeadGridAdapter adapter;
	AlbumHelper helper;
	 public static final String EXTRA_IMAGE_LIST = "imagelist";
	 Button bt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_image_grid);
		hideBtnRight();
		setTitle("选择头像");
		getBtn_Left().setOnClickListener(this);
		
	     helper = AlbumHelper.getHelper();
	     helper.init(getApplicationContext());
	     // Unchecked cast of the serialized extra; if the extra is absent, dataList stays null and
	     // goes to the adapter unchanged.
	     dataList =(List<ImageItem>)getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
	     initView();
	     
	     bt= (Button)findViewById(R.id.bt);
	     bt.setOnClickListener(this);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector removes the default press highlight, so only what the adapter
		// draws marks the selection.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new HeadGridAdapter(this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter handles the tap and records the chosen path in selPath, which
				// onClick reads when the button is pressed.
				adapter.changeState(position);
			}

		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.bt:
			// An empty selPath means no image is chosen, so a toast is shown instead of uploading;
			// each press with a selection starts a new UploadTask.
			if(adapter.selPath.equals(""))
			   MyToast.show(this, "您尚未选择头像！", Toast.LENGTH_SHORT);
			else
				new UploadTask(adapter.selPath).execute();

			break;
		default:
			break;
		}
	}
	public class UploadTask extends AsyncTask<Void , Void , String> {
		
		private String path = "";
        
        public UploadTask(String filePath) {
        	this.path = filePath;
        }

        @Override
        protected void onPreExecute() {
        	DialogUtil.showProgressDialog(SelectHeadActivity.this, "正在上传... ");
        }

        @Override
        protected String doInBackground(Void... params) {
        	String url = null;
            try {
				// The storage key is a path under the test folder made of a generated number plus
				// .jpg, e.g. /test/<number>.jpg where File.separator is "/".
				String SAVE_KEY = File.separator + "test" + File.separator + Constant.makeNumbers(null, null) +".jpg";//上传需要的key
				String policy = UpYunUtils.makePolicy(SAVE_KEY, Constant.EXPIRATION, "YOUR_UPYUN_BUCKET");
				// The signature is taken over the policy string followed by "&" and the API key.
				String signature = UpYunUtils.signature(policy+"&"+ "YOUR_UPYUN_API_KEY");
				System.out.println("上传的头像  ====     " + path);
		        // On success url holds the uploaded file's path; an UpYunException is only logged,
		        // leaving url null, which onPostExecute treats as failure.
		        url = Uploader.upload(policy, signature, "YOUR_UPYUN_BUCKET", path);
			} catch (UpYunException e) {
				e.printStackTrace();
			}
            return url;
        }

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The public URL is the server base plus the bucket segment plus the returned
				// path, and is also kept in the shared static Bimp.resultHeadUrl.
				String resultUrl = Constant.SERVER + "upyun/YOUR_UPYUN_BUCKET" + result;
				System.out.println("resultUrl  =  " + resultUrl);
				Bimp.resultHeadUrl = resultUrl;
				String jsonStr = null;
				try {
					JSONObject valuePairs = new JSONObject();
					valuePairs.put("imagePath", resultUrl);
					valuePairs.put("code", Constant.userLogin.getUserInfo().getCode());
					jsonStr = valuePairs.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The progress dialog is left open here; ModifyUserInfo closes it when the PUT
				// finishes.
				new ModifyUserInfo().execute(jsonStr, resultUrl);
			}else{
				bt.setFocusable(true);
				DialogUtil.closeProgressDialog();
				Toast.makeText(getApplicationContext(), "上传失败     " + result, Toast.LENGTH_LONG).show();
			}
		}
	}
	  /**
	   * Sends the JSON body (param[0]) as a PUT and keeps the image URL (param[1]) so it can be
	   * applied locally once the server accepts it.
	   */
	  private class ModifyUserInfo extends AsyncTask<String, Void, Boolean> {
		  String response;
		  String imgUrl;
			@Override
			protected Boolean doInBackground(String... param) {
				imgUrl = param[1];
				String url = Constant.POST_IP + "userinfo/complete/update";
				try {
					response = HttpUtils.doPut(url, param[0]);
					// true only means no IOException was thrown; whether the update worked is
					// judged from the response text in onPostExecute.
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
		protected void onPostExecute(Boolean result) {
		       DialogUtil.closeProgressDialog();
		       setProgressBarIndeterminateVisibility(false);
		       if(result){
		    	   // Only a reply containing "success" updates the cached
		    	   // Constant.userInfo.imagePath; any other reply and an I/O error both show the
		    	   // same failure toast.
		    	   if(response.contains("success")){
		    		   Constant.userInfo.imagePath = imgUrl;

		    		   MyToast.show(SelectHeadActivity.this, "提交成功！", Toast.LENGTH_SHORT);
		    	   }else{
		    		   MyToast.show(SelectHeadActivity.this, "提交失败！", Toast.LENGTH_SHORT);
		    	   }
		       }else{
		    	   MyToast.show(SelectHeadActivity.this, "提交失败！", Toast.LENGTH_SHORT);
		       }
		       // The screen closes whether or not the update succeeded.
		       finish();
		}
	  }

}

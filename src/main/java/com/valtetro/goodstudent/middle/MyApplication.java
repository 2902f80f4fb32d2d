/*
 * Application subclass that prepares the app's shared state at startup and tracks open activities.
 * onCreate sets the static instance first, because later steps read it through myApp and
 * getInstance(). It then prunes the image download folder, writes first-run defaults, configures
 * ImageLoader and registers and initializes the database modules. After that it fetches grade
 * reference data once and logs in again from stored credentials. Activities register themselves in
 * records, and those in a fill-in session also go in fighting, so they can be finished together in
 * bulk or on exit.
 */
package com.valtetro.goodstudent.middle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.valtetro.goodstudent.middle.bean.BookTypeEntity;
import com.valtetro.goodstudent.middle.bean.GradeEntity;
import com.valtetro.goodstudent.middle.bean.StageEntity;
import com.valtetro.goodstudent.middle.db.DBHelpModule;
import com.valtetro.goodstudent.middle.db.ModuleManager;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DownImageUtil;
import com.valtetro.goodstudent.middle.util.FileUtils;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.LoginTask;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	/**
	 * 该应用全局
	 */
	private static MyApplication myApp;
	
	/**
	 * Holds the activity most recently passed to addActvity or addFightingActvity, so it can be
	 * read as the current screen context.
	 */
	public Context context;
	
	private static final String TAG = "MyApplication";
	
	public static MyApplication getInstance() {
		return myApp;
	}
	
	/**
	 *没结束的Activitys
	 */
	public List<Activity> records = new ArrayList<Activity>();

	/**
	 * 正在填空进行的Activity
	 */
	public List<Activity> fighting = new ArrayList<Activity>();
	
	public static void regisModules() {
		new DBHelpModule();
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "程序启动");
		myApp = this;

		// A failure while measuring or deleting the folder is only printed, so startup always goes
		// on.
		try {
			long les = FileUtils.getDirSizes(new File(DownImageUtil.SDPATH));
			// The limit is 1024 * 1024 * 3 = 3,145,728 bytes; past it the whole folder is deleted
			// rather than trimmed.
			if (les > 1024 * 1024 * 3) {
				FileUtils.deleteDir(DownImageUtil.SDPATH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		initSettingData();
	    initImageLoader(this);
	
	    // Modules must be registered before initAllModule and initDataBase run, and initGradeDB
	    // comes after them because its results are written through Stage_Grade_Service.
	    regisModules();
		ModuleManager.getInstance().initAllModule();
		ModuleManager.getInstance().initDataBase();
		//初始化基础元素数据库信息
		initGradeDB();

		String user_account = PreferenceUtils.getPrefString(myApp, "user_account", null);
		String user_psd = PreferenceUtils.getPrefString(myApp, "user_psd", null);
		// Auto-login runs only when both the account and the password are stored and neither is
		// empty.
		if((user_account !=null && user_psd !=null) && !"".equals(user_psd) && !"".equals(user_account)){
			// If building the JSON fails, loginJson stays empty and LoginTask still runs with it,
			// along with the raw account and password.
			String loginJson = "";
			try {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("ip", HttpUtils.getLocalIpAddress());
				jsonobj.put("loginSystem", android.os.Build.VERSION.RELEASE);
				jsonobj.put("loginDevice", android.os.Build.MODEL);
				jsonobj.put("password", user_psd);
				jsonobj.put("userName", user_account);
				loginJson = jsonobj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new LoginTask(myApp).execute(loginJson, user_account, user_psd);
			
		}
		
		// The base onCreate is called only after all the setup above.
		super.onCreate();
	}
	
	private void initSettingData(){
		//首次使用APP，设置默认参数
		boolean isFirst = PreferenceUtils.getPrefBoolean(this, "app_first_used", true);
		// The default of true makes a missing key count as first use, and the flag is cleared at
		// once, so the defaults below are written only once.
		if(isFirst){
			PreferenceUtils.setPrefBoolean(this, "app_first_used", false);
			PreferenceUtils.setPrefBoolean(this, "voice_remind", false);
			PreferenceUtils.setPrefBoolean(this, "video_wifi_use", false);
			
		}
		
	}

	/**
	 * Downloads grade, stage and subject lists in the background, then inserts them on the main
	 * thread and marks the data as loaded. Book types are parsed from the built-in jsonBookType
	 * string rather than from a download.
	 */
	private class GetDataTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Each field starts empty, so onPostExecute can reject a response that never arrived.
		 */
		private String jsonStage = "";
		private String jsonGrade = "";
		private String jsonSubject = "";
		private String jsonBookType = "[{\"id\": 77,\"code\": \"917c61c4941e4b978a0a3fd3073c435d\",\"createAt\": 1423650706417,\"create_author\": \"admin\",\"update_at\": 1423650706417,\"bookType\": \"人教版\",\"version\": 1},{\"id\": 79,\"code\": \"a309b33cf2bc42b9b766098a2e11e2a3\",\"createAt\": 1423650720527,\"create_author\": \"admin\",\"update_at\": 1423650720527,\"bookType\": \"北师大版\"},{\"id\": 81,\"code\": \"c714ef6892fa4b8aa61c3ef58d93c131\",\"createAt\": 1423650738586,\"create_author\": \"admin\",\"update_at\": 1423650738586,\"bookType\": \"冀教版\",\"version\": 2},{\"id\": 83,\"code\": \"30e2f752b93c47e29e5e063c95679c43\",\"createAt\": 1427708552562,\"create_author\": \"admin\",\"update_at\": 1427708552562,\"bookType\": \"新国人版\"}]";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean result;
			try {
				// The URL order (grade, stage, subject) must match the order of arguments in
				// initGradeDB.
				jsonGrade = HttpUtils.get(params[0]);
				jsonStage = HttpUtils.get(params[1]);
				jsonSubject = HttpUtils.get(params[2]);
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("grade", PreferenceUtils.getPrefString(myApp, "default_grade_code", "")));
				data.add(new BasicNameValuePair("subject", PreferenceUtils.getPrefString(myApp, "default_grade_code", "")));
				System.out.println(jsonSubject);
				result = true;

			} catch(HttpUtils.ApiException e) {
				e.printStackTrace();
				result = false;
			
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}

			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Insertion needs a true result and all four JSON strings to be non-empty.
			if (result && !"".equals(jsonGrade) && !"".equals(jsonStage) && !"".equals(jsonSubject) && !"".equals(jsonBookType)) {

				List<GradeEntity> gradeEntities = JsonUtil.jsonToList(jsonGrade, GradeEntity.class);
				List<StageEntity> stageEntities = JsonUtil.jsonToList(jsonStage, StageEntity.class);
				List<BookTypeEntity> bookTypeEntities = JsonUtil.jsonToList(jsonBookType, BookTypeEntity.class);

				 // Stages are inserted before book types and grades; grades carry a stage code and
				 // subjects carry a grade code.
				 for (int i = 0; i < stageEntities.size(); i++) {
				 Stage_Grade_Service.getInstance().insertStage(stageEntities.get(i).getStageName(), stageEntities.get(i).getCode());
				 }
				 for (int i = 0; i < bookTypeEntities.size(); i++) {
				 Stage_Grade_Service.getInstance().insertBookType(bookTypeEntities.get(i).getBookType(), bookTypeEntities.get(i).getCode());
				 }
				 for (int i = 0; i < gradeEntities.size(); i++) {
				 Stage_Grade_Service.getInstance().insertGrade(gradeEntities.get(i).getGradeName(), gradeEntities.get(i).getCode(), gradeEntities.get(i).getStageCode());
				 }
				// Subjects are read field by field with org.json. A bad entry stops the loop, but
				// subjects already inserted stay, and the flag below is still set.
				try {
					JSONArray jsonArray = new JSONArray(jsonSubject);
					JSONObject jsonObject;
					for (int i = 0; i < jsonArray.length();i++){
						jsonObject = (JSONObject) jsonArray.get(i);
						Stage_Grade_Service.getInstance().insertSubject(jsonObject.getString("subjectName"), jsonObject.getString("code"), jsonObject.getString("gradeCode"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
System.out.println("学科 ==== "+jsonSubject);
				// Once this flag is true, initGradeDB skips the download on every later launch.
				PreferenceUtils.setPrefBoolean(myApp, "grade_db_flag", true);
			}
		}
	}
	private void initGradeDB() {
		// A missing flag reads as false, so the first launch always downloads.
		boolean EDbData_FLAG = PreferenceUtils.getPrefBoolean(MyApplication.getInstance(), "grade_db_flag", false);
		if (!EDbData_FLAG) {
			new GetDataTask().execute(
					Constant.POST_IP + "grade/all", 
					Constant.POST_IP + "stage/all",
					Constant.POST_IP + "subject/all", 
					Constant.POST_IP + "booktype/all");
		}
		
		
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "GRTS/cache");
		// One-eighth of the maximum heap; for example, a 64 MB heap gives an 8 MB memory cache.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

		MemoryCache memoryCache;
		// API level 9 and above uses LruMemoryCache; older levels use LRULimitedMemoryCache with
		// the same size.
		if (Build.VERSION.SDK_INT >= 9) {
			memoryCache = new LruMemoryCache(memoryCacheSize);
		} else {
			memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
		}

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image).considerExifParams(true)
				.showImageOnFail(R.drawable.default_image_filed).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = null;
		// The LruDiscCache constructor can throw IOException; the loader then falls back to a
		// default configuration without these caches or options.
		try {
			config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
					.memoryCache(memoryCache).denyCacheImageMultipleSizesInMemory()
					.diskCache(new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 1024 * 1024 * 10))
					.imageDownloader(new BaseImageDownloader(context))
					.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
					.defaultDisplayImageOptions(defaultOptions).build();
		} catch (IOException e) {
			e.printStackTrace();
			config = ImageLoaderConfiguration.createDefault(context);
		}
		// This must run before any ImageLoader display call in the app.
		ImageLoader.getInstance().init(config);

	}

	public void addActvity(Activity actvity) {
		context = actvity;
		records.add(actvity);
	}

	// an activity that ends leaves both lists
	public void removeActvity(Activity actvity) {
		records.remove(actvity);
		fighting.remove(actvity);
	}

	public void addFightingActvity(Activity actvity) {
		context = actvity;
		fighting.add(actvity);
	}

	/**
	 * Finishes the activities in fighting, skipping null entries, and clears the list; they stay
	 * in records until removeActvity is called for them.
	 */
	public void removeAllFightingActvity() {
		for (Activity activity : fighting) {
			if (activity != null)
				activity.finish();
		}
		fighting.clear();
	}

	/**
	 * Finishes every tracked activity, tells the analytics agent the process is ending, then ends
	 * the process.
	 */
	public void exit() {
		Log.i(TAG, "程序退出");
		removeAllActivity();
		MobclickAgent.onKillProcess(myApp);
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void removeAllActivity() {
		for (Activity activity : records) {
			activity.finish();
		}
		records.clear();
	}

	/**
	 * Compares cmdName with the fully qualified class name of the top activity in the most recent
	 * running task; returns false when no name is available.
	 */
	public boolean isTopActivity(String cmdName) {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) myApp.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		String cmdNameTemp = null;
		if (runningTaskInfos != null) {
			cmdNameTemp = runningTaskInfos.get(0).topActivity.getClassName();
		}
		if (null == cmdNameTemp) {
			return isTop;
		}
		return isTop = cmdNameTemp.equals(cmdName);

	}

	/**
	 * Returns versionName from the package info, or an empty string if the lookup throws.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}

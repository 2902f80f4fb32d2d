package com.valtetro.goodstudent.middle.util;

import android.app.Activity;

import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.bean.UserLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 全局常量与登录状态
 */
public class Constant {

	/**
	 * 服务器根地址，取系统属性 goodstudent.server，默认本机；以 "/" 结尾
	 */
	public static final String SERVER = System.getProperty("goodstudent.server", "http://127.0.0.1:8080/");

	public static final String POST_IP = SERVER + "main/";

	public static final String FIGHT_IP = SERVER + "fight/";

	public static final String CIBN_IP = SERVER + "cibn/";

	/**
	 * 又拍云表单上传的策略有效期（秒）
	 */
	public static final long EXPIRATION = 600;

	public static UserLogin userLogin = null;

	public static UserBean userInfo = null;

	/**
	 * 获取短信验证码成功后服务器的答复码，不是验证码本身；验证码由服务器核对
	 */
	public static String auto_code = null;

	/**
	 * 同步辅导中打开的界面
	 */
	private static List<Activity> synTutorActivitys = new ArrayList<Activity>();

	private static Random random = new Random();

	/**
	 * 生成唯一编号：时间戳加随机数；参数为空时用默认长度
	 */
	public static synchronized String makeNumbers(Integer length, Long time) {
		StringBuilder numbers = new StringBuilder(String.valueOf(time == null ? System.currentTimeMillis() : time));
		for (int i = 0; i < (length == null ? 6 : length); i++) {
			numbers.append(random.nextInt(10));
		}
		return numbers.toString();
	}

	public static void addActvity(Activity activity) {
		synTutorActivitys.add(activity);
	}

	public static void finishActivitys_SynTutor() {
		for (Activity activity : synTutorActivitys) {
			activity.finish();
		}
		synTutorActivitys.clear();
	}
}

package com.valtetro.goodstudent.middle.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度框，同一时间只有一个
 */
public class DialogUtil {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String message) {
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * 没有进度框时什么也不做
	 */
	public static void closeProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// 所属界面已关闭
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}
}

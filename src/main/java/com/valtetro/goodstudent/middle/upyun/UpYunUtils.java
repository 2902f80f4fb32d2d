package com.valtetro.goodstudent.middle.upyun;

import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * 又拍云表单上传的 policy 与签名
 */
public class UpYunUtils {

	/**
	 * policy：{"save-key","expiration","bucket"} 的 Base64；expiration 为有效秒数，写入当前时间加上它
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		try {
			JSONObject policy = new JSONObject();
			policy.put("save-key", saveKey);
			policy.put("expiration", System.currentTimeMillis() / 1000 + expiration);
			policy.put("bucket", bucket);
			return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new UpYunException(-1, "policy 生成失败: " + e);
		}
	}

	/**
	 * MD5 十六进制
	 */
	public static String signature(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

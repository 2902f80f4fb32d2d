package com.valtetro.goodstudent.middle.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用固定密钥对字符串做 AES 加密，取其摘要的十六进制作文件名：同一地址得到同一名字
 */
public class AES {

	private static final byte[] KEY = "GRTS-IMG-NAMEKEY".getBytes();

	public static String encode(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] digest = MessageDigest.getInstance("MD5").digest(cipher.doFinal(text.getBytes("UTF-8")));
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

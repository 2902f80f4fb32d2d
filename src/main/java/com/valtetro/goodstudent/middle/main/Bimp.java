package com.valtetro.goodstudent.middle.main;

/**
 * 选头像的共享状态
 */
public class Bimp {

	/**
	 * 最近上传成功的头像地址
	 */
	public static String resultHeadUrl;
}

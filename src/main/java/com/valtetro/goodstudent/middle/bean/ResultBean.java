/*
 * Reply to a QR-code login; callers read the public code field directly.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 扫码登录的应答，code 为 "Success" 表示成功
 */
public class ResultBean {
	public String code;
}

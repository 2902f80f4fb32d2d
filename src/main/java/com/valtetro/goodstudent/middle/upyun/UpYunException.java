package com.valtetro.goodstudent.middle.upyun;

/**
 * 又拍云上传失败
 */
public class UpYunException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * HTTP 状态码，本地出错时为 -1
	 */
	public int code;

	public UpYunException(int code, String message) {
		super(message);
		this.code = code;
	}
}

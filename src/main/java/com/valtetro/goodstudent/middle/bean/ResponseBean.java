/*
 * Holds a server reply's code, message and error text, exposed through getters only.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 服务器通用应答
 */
public class ResponseBean {

	private String code;
	private String msg;
	private String error;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getError() {
		return error;
	}
}

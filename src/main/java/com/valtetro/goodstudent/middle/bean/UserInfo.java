/*
 * Holds the user's code, name and mobile from a login; it is Serializable, so it can be put in an
 * Intent or Bundle.
 */
package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * 登录返回的用户信息
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String userName;
	private String mobile;

	public String getCode() {
		return code;
	}

	public String getUserName() {
		return userName;
	}

	public String getMobile() {
		return mobile;
	}
}

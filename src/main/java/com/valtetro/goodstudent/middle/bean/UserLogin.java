package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * 
 * @ClassName: UserLogin
 * @Description: 实体类
 */

public class UserLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String logCode;

	private UserInfo userInfo;

	/**
	 * @return the logCode
	 */
	public String getLogCode() {
		return logCode;
	}

	/**
	 * @param logCode
	 *            the logCode to set
	 */
	public void setLogCode(String logCode) {
		this.logCode = logCode;
	}

	/**
	 * @return the userInfo
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * @param userInfo
	 *            the userInfo to set
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Logged in means logCode is non-null and not "". userInfo is not checked, so it may be null
	 * while this returns true.
	 */
	public boolean getLoginStatus() {
		return !(this.logCode == null || logCode.equals(""));
	}

}

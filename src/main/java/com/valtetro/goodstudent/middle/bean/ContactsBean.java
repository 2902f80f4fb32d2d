/*
 * Pairs a contact's display name with a phone number.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 手机通讯录中的一个联系人
 */
public class ContactsBean {

	private String userName;
	private String phoneNum;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}

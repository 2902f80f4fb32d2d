/*
 * Carries grade, subject and textbook edition codes with the edition name, plus the mobile number
 * and username of the user they belong to.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 用户的教材配置，与服务器双向传输，字段名即 JSON 键
 */
public class ConfigBean {

	private String grade;
	private String subject;
	private String bookType;
	/**
	 * Display name of the edition whose code is in bookType.
	 */
	private String bookTypeName;
	private String mobile;
	private String username;

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getBookTypeName() {
		return bookTypeName;
	}

	public void setBookTypeName(String bookTypeName) {
		this.bookTypeName = bookTypeName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}

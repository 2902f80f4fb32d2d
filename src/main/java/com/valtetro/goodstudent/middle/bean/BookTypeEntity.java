/*
 * Holds a textbook edition's display name and its code as a plain get/set pair.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 教材版本
 */
public class BookTypeEntity {

	private String bookType;
	private String code;

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

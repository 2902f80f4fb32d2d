/*
 * Ties a subject's name and code to its grade through gradeCode; name and code have getters and
 * setters.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 某年级的科目
 */
public class SubjeEntity {

	private String subjectName;
	private String code;
	/**
	 * Has a setter only, so a caller that needs the grade must keep it elsewhere.
	 */
	private String gradeCode;

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}
}

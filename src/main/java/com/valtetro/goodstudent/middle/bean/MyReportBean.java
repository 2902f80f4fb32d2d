/*
 * Mutable row data for the report list: grade and subject labels, a title, and the numeric report
 * id.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * “我的报告”列表中的一行
 */
public class MyReportBean {

	private String subject;
	private String grade;
	/**
	 * Identifies the report; the adapter shows only the title, grade and subject.
	 */
	private int reportId;
	private String title;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

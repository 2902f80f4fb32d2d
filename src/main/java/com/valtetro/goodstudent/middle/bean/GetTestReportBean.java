/*
 * One page of reports, each giving a title, a numeric id, and grade and subject names; every field
 * is read-only.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.List;

/**
 * 报告列表的一页
 */
public class GetTestReportBean {

	private List<ReportBean> reports;

	public List<ReportBean> getReports() {
		return reports;
	}

	/**
	 * 列表中的一份报告
	 */
	public static class ReportBean {

		private String title;
		private int reportId;
		private String gradeName;
		private String subjectName;

		public String getTitle() {
			return title;
		}

		public int getReportId() {
			return reportId;
		}

		public String getGradeName() {
			return gradeName;
		}

		public String getSubjectName() {
			return subjectName;
		}
	}
}

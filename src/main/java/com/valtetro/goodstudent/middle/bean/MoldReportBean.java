/*
 * Read-only mock exam result: the exam name, the user's total score and one ResultsBean entry per
 * question.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.List;

/**
 * 模拟考试的成绩：总得分与每道题的作答结果
 */
public class MoldReportBean {

	private String examName;
	private int userTotalScore;
	private List<ResultsBean> results;

	public String getExamName() {
		return examName;
	}

	public int getUserTotalScore() {
		return userTotalScore;
	}

	public List<ResultsBean> getResults() {
		return results;
	}
}

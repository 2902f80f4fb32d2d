/*
 * Read-only question: code, stem, the options as one JSON string, and the answer.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 模拟考试试卷中的一道题，option 是选项的 JSON 数组字符串
 */
public class QuestionsBean {

	private String code;
	private String stem;
	private String option;
	private String answer;

	public String getCode() {
		return code;
	}

	public String getStem() {
		return stem;
	}

	public String getOption() {
		return option;
	}

	public String getAnswer() {
		return answer;
	}
}

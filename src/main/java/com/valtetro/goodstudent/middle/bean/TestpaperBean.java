/*
 * Holds a mock exam: its questions, the score of each, the time limit and the total score.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.List;

/**
 * 模拟考试试卷；scores 与 questions 按下标一一对应，examTime 单位为分钟
 */
public class TestpaperBean {

	private List<QuestionsBean> questions;
	private List<Integer> scores;
	private int examTime;
	/**
	 * A separate value from the server; nothing here adds up scores to check it.
	 */
	private int totalScore;

	public List<QuestionsBean> getQuestions() {
		return questions;
	}

	public List<Integer> getScores() {
		return scores;
	}

	public int getExamTime() {
		return examTime;
	}

	public int getTotalScore() {
		return totalScore;
	}
}

/*
 * Read-only test paper with a name, a time limit, a total score kept as a float, and its list of
 * questions.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.List;

/**
 * 战斗力测试的一份试卷，examTime 单位为分钟
 */
public class FightingEntity {

	private String examName;
	private int examTime;
	private float totalScore;
	private List<FightExerciseEntity> questions;

	public String getExamName() {
		return examName;
	}

	public int getExamTime() {
		return examTime;
	}

	public float getTotalScore() {
		return totalScore;
	}

	public List<FightExerciseEntity> getQuestions() {
		return questions;
	}
}

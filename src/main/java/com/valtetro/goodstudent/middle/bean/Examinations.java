/*
 * Describes one mock exam row: its codes, name and timing, the full score and the user's score,
 * and flags for deletion and whether the exam was taken. Only the name, code, time, taken flag and
 * both scores have getters; the other fields can only be set.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 模拟考试列表中的一场考试；isdo 对应 JSON 键 "do"，examTime 单位为分钟
 */
public class Examinations {

	private String bookType;
	private long createAt;
	private String examCode;
	private String examName;
	private int examTime;
	private String grade;
	private boolean isdel;
	private boolean isdo;
	private int myExamTime;
	private int myTotalScore;
	private String subject;
	private int totalScore;

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public String getExamCode() {
		return examCode;
	}

	public void setExamCode(String examCode) {
		this.examCode = examCode;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public int getExamTime() {
		return examTime;
	}

	public void setExamTime(int examTime) {
		this.examTime = examTime;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}

	public boolean isIsdo() {
		return isdo;
	}

	public void setIsdo(boolean isdo) {
		this.isdo = isdo;
	}

	public void setMyExamTime(int myExamTime) {
		this.myExamTime = myExamTime;
	}

	public int getMyTotalScore() {
		return myTotalScore;
	}

	public void setMyTotalScore(int myTotalScore) {
		this.myTotalScore = myTotalScore;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
}

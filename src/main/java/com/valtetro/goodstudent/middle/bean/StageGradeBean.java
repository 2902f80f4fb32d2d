/*
 * One row of a flat list that mixes stage headers with the grades under them; a header row uses
 * stageName, a grade row uses gradeCode and gradeName.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 阶段与年级混排列表中的一行：grade 为 true 时是年级，否则是阶段标题
 */
public class StageGradeBean {

	/**
	 * Defaults to false, so a new bean counts as a stage header until setGrade(true) is called.
	 */
	private boolean grade;
	private String stageCode;
	private String stageName;
	private String gradeCode;
	private String gradeName;

	public boolean isGrade() {
		return grade;
	}

	public void setGrade(boolean grade) {
		this.grade = grade;
	}

	public void setStageCode(String stageCode) {
		this.stageCode = stageCode;
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}

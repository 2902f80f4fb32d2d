/*
 * Groups a stage's code and name with the list of its grades; the three values are set through
 * setters.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.List;

/**
 * 一个阶段及其年级
 */
public class StageGradeEntity {

	private String stageCode;
	private String stageName;
	private List<GradeEntity> gradeList;

	public void setStageCode(String stageCode) {
		this.stageCode = stageCode;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public void setGradeList(List<GradeEntity> gradeList) {
		this.gradeList = gradeList;
	}
}

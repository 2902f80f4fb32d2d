/*
 * A grade's display name and code, with stageCode linking the grade to its stage.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 年级
 */
public class GradeEntity {

	private String gradeName;
	private String code;
	private String stageCode;

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStageCode() {
		return stageCode;
	}

	public void setStageCode(String stageCode) {
		this.stageCode = stageCode;
	}
}

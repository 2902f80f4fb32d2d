/*
 * Holds an education stage's display name and code, each with a getter and setter.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 教育阶段
 */
public class StageEntity {

	private String stageName;
	private String code;

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

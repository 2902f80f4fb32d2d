/*
 * Pairs a volume code with its display name; both are plain strings, null until their setters run,
 * with no validation.
 */
package com.valtetro.goodstudent.middle.bean;

public class VolumeEntity {
	private String ctb_code; // 册编号
	private String knowledge_name;// 册名字

	public String getKnowledge_name() {
		return knowledge_name;
	}

	public void setKnowledge_name(String knowledge_name) {
		this.knowledge_name = knowledge_name;
	}

	public String getCtb_code() {
		return ctb_code;
	}

	public void setCtb_code(String ctb_code) {
		this.ctb_code = ctb_code;
	}
}

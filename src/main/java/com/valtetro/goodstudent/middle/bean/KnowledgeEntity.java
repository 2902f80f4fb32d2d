/*
 * Serializable knowledge point with code, name and parent code, so it can be carried whole in an
 * extra.
 */
package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * 知识点，经 Intent（键 "Knowledge"）在界面间传递
 */
public class KnowledgeEntity implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String parentCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}

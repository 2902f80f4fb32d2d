/*
 * Read-only paper entry with an id and a display name.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 试卷列表中的一份试卷，id 即试卷编号 testCode
 */
public class PaperDatas {

	private String id;
	private String paperName;

	public String getId() {
		return id;
	}

	public String getPaperName() {
		return paperName;
	}
}

/*
 * Carries one page of exercises together with its paging figures, and every figure is held as
 * text.
 */
package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;
import java.util.List;

public class TestsEntity  implements Serializable {
	private String countPage;
	private String item; // 数据的总条数
	private String cp; // 当前页
	private String pageSize; // 每页显示数据条数
	/**
	 * Exercises on this page, null until set; the list reference is stored exactly as given.
	 */
	private List<ExerciseEntity> clozeTest;

	private static final long serialVersionUID = -1306719012636432099L;

	/**
	 * Paging values are strings, so they need parsing before any arithmetic; Integer.parseInt
	 * throws NumberFormatException on a non-numeric value.
	 */
	public String getCountPage() {
		return countPage;
	}

	public void setCountPage(String countPage) {
		this.countPage = countPage;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public List<ExerciseEntity> getClozeTest() {
		return clozeTest;
	}

	public void setClozeTest(List<ExerciseEntity> clozeTest) {
		this.clozeTest = clozeTest;
	}

}

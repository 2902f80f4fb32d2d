/*
 * Holds one page of a paper list as an ArrayList of PaperDatas.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.ArrayList;

/**
 * 试卷列表的一页
 */
public class TestPagerEntity {

	private ArrayList<PaperDatas> paperDatas;

	public ArrayList<PaperDatas> getPaperDatas() {
		return paperDatas;
	}
}

package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged examination list. Here countPage, cp, item and pageSize are ints, while
 * TestsEntity keeps the same paging values as Strings.
 */
public class MoldBean implements Serializable{
	private int countPage;
	private int cp;
	private int item;
	private int pageSize;
	/**
	 * May be null until set. The getter returns this same list, so a caller's changes show through
	 * the bean.
	 */
	private List<Examinations> examinations;
	/**
	 * @return the examinations
	 */
	public List<Examinations> getExaminations() {
		return examinations;
	}
	/**
	 * @param examinations the examinations to set
	 */
	public void setExaminations(List<Examinations> examinations) {
		this.examinations = examinations;
	}
	/**
	 * @return the item
	 */
	public int getItem() {
		return item;
	}
	/**
	 * @param item the item to set
	 */
	public void setItem(int item) {
		this.item = item;
	}
	/**
	 * @return the countPage
	 */
	public int getCountPage() {
		return countPage;
	}
	/**
	 * @param countPage
	 *            the countPage to set
	 */
	public void setCountPage(int countPage) {
		this.countPage = countPage;
	}
	/**
	 * @return the cp
	 */
	public int getCp() {
		return cp;
	}
	/**
	 * @param cp
	 *            the cp to set
	 */
	public void setCp(int cp) {
		this.cp = cp;
	}
	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}
	/**
	 * @param pageSize
	 *            the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
}

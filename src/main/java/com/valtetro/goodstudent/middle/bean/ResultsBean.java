/*
 * Records one answered question within an exam: identifiers, audit times and authors, score, page
 * index, the answer given and whether it was right.
 */
package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

public class ResultsBean implements Serializable {

	/**
	 * Primitive fields default until set: id and the score to 0, right to false. A result never
	 * filled in therefore reads as wrong with no score.
	 */
	private int id;

	private String code;

	/**
	 * Creation and update times are longs here, and this class fixes no unit for them.
	 */
	private long createAt;

	/**
	 * The spelling creaste_author carries into getCreaste_author and setCreaste_author, so any
	 * mapping by property name must use it.
	 */
	private String creaste_author;

	private long update_at;

	private String update_author;

	private String linkCode;

	private String examCode;

	private String questionCode;
	// 得分
	private int getscore;
	// 该题用比作答，即第几村图片
	private long pageId;
	// 作答内容即客户答案
	private String myAnswer;
	// 该题作答是否正确 true 正确，false错误
	private boolean right;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public String getCreaste_author() {
		return creaste_author;
	}

	public void setCreaste_author(String creaste_author) {
		this.creaste_author = creaste_author;
	}

	public long getUpdate_at() {
		return update_at;
	}

	public void setUpdate_at(long update_at) {
		this.update_at = update_at;
	}

	public String getUpdate_author() {
		return update_author;
	}

	public void setUpdate_author(String update_author) {
		this.update_author = update_author;
	}

	public String getLinkCode() {
		return linkCode;
	}

	public void setLinkCode(String linkCode) {
		this.linkCode = linkCode;
	}

	public String getExamCode() {
		return examCode;
	}

	public void setExamCode(String examCode) {
		this.examCode = examCode;
	}

	public String getQuestionCode() {
		return questionCode;
	}

	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}

	/**
	 * @return the getscore
	 */
	public int getGetscore() {
		// Because the field is named getscore, its accessors come out as getGetscore and
		// setGetscore.
		return getscore;
	}

	/**
	 * @param getscore
	 *            the getscore to set
	 */
	public void setGetscore(int getscore) {
		this.getscore = getscore;
	}

	/**
	 * @return the pageId
	 */
	public long getPageId() {
		return pageId;
	}

	/**
	 * @param pageId
	 *            the pageId to set
	 */
	public void setPageId(long pageId) {
		this.pageId = pageId;
	}

	/**
	 * @return the myAnswer
	 */
	public String getMyAnswer() {
		return myAnswer;
	}

	/**
	 * @param myAnswer
	 *            the myAnswer to set
	 */
	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

	/**
	 * @return the right
	 */
	public boolean getRight() {
		return right;
	}

	/**
	 * @param right
	 *            the right to set
	 */
	public void setRight(boolean right) {
		// Set independently of getscore; nothing here ties a correct answer to a nonzero score.
		this.right = right;
	}

}

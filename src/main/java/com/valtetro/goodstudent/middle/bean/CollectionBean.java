package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * A collected question as shown in a list. Every field, including the creation time, is stored as
 * a String, and nothing here parses or formats the values.
 */
public class CollectionBean implements Serializable {

	private static final long serialVersionUID = -4612225114737711609L;
	private String questionCode;
	private String stem; //帖题
	private String createAt;//创建时间
	private String collectionFrom;//来源
	private String questionType;//试题类型
	/**
	 * code is a separate value from questionCode, and this bean does not tie the two together.
	 */
	private String code;

	/**
	 * @return the questionCode
	 */
	public String getQuestionCode() {
		return questionCode;
	}

	/**
	 * @param questionCode
	 *            the questionCode to set
	 */
	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}

	/**
	 * @return the stem
	 */
	public String getStem() {
		return stem;
	}

	/**
	 * @param stem
	 *            the stem to set
	 */
	public void setStem(String stem) {
		this.stem = stem;
	}

	/**
	 * @return the createAt
	 */
	public String getCreateAt() {
		return createAt;
	}

	/**
	 * @param createAt
	 *            the createAt to set
	 */
	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	/**
	 * @return the collectionFrom
	 */
	public String getCollectionFrom() {
		return collectionFrom;
	}

	/**
	 * @param collectionFrom
	 *            the collectionFrom to set
	 */
	public void setCollectionFrom(String collectionFrom) {
		this.collectionFrom = collectionFrom;
	}

	/**
	 * @return the questionType
	 */
	public String getQuestionType() {
		return questionType;
	}

	/**
	 * @param questionType
	 *            the questionType to set
	 */
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

}

package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * One test point of a question and its explanation. The field names match the JSON keys that
 * ExerciseEntity.getAnalyzeToString reads.
 */
public class AnalyzeBean  implements Serializable{
	private static final long serialVersionUID = 6807834695034993837L;
	private String analyzeKey;  // 考查点
	private String analyzeValue; //考查点的详解

	/**
	 * @return the analyzeKey
	 */
	public String getAnalyzeKey() {
		return analyzeKey;
	}

	/**
	 * @param analyzeKey
	 *            the analyzeKey to set
	 */
	public void setAnalyzeKey(String analyzeKey) {
		this.analyzeKey = analyzeKey;
	}

	/**
	 * @return the analyzeValue
	 */
	public String getAnalyzeValue() {
		return analyzeValue;
	}

	/**
	 * @param analyzeValue
	 *            the analyzeValue to set
	 */
	public void setAnalyzeValue(String analyzeValue) {
		this.analyzeValue = analyzeValue;
	}

}

/*
 * Holds one exercise's fields as strings and turns its JSON analysis into text with <br/> line
 * breaks.
 */
package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseEntity implements Serializable {
	private static final long serialVersionUID = 1779455505072648658L;
	private String code;// 题目编号
	private String stem;
	private String option;// 选项
	private String knowledges;// 知识点
	private String answer;// 答案;
	private String star;// 几颗星
	private String audio;// 音频
	/**
	 * getAnalyzeToString reads this as a JSON array of objects with analyzeKey and analyzeValue
	 * entries.
	 */
	private String analyze;// 解析

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getAnalyze() {
		return analyze;
	}

	public void setAnalyze(String analyze) {
		this.analyze = analyze;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public String getKnowledges() {
		return knowledges;
	}

	public void setKnowledges(String knowledges) {
		this.knowledges = knowledges;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	/**
	 * 获取整个试题的解析
	 */
	public String getAnalyzeToString() {
		String analyzeStr = "";
		try {
			// A null or non-array value throws here, the empty catch swallows it, and an empty
			// string is returned.
			JSONArray analyzeJsonArray = new JSONArray(analyze);
			for (int i = 0; i < analyzeJsonArray.length(); i++) {
				JSONObject analyzeJsonObject = (JSONObject) analyzeJsonArray.get(i);
				// Example: [{analyzeKey:"A",analyzeValue:"x\ny"}] becomes "A : xy\n", then "A :
				// xy<br/>". Newlines inside values are stripped first, so only the separators turn
				// into <br/>. A missing key stops the loop, but the lines built before it are
				// kept.
				analyzeStr += analyzeJsonObject.getString("analyzeKey")
						+ " : "
						+ analyzeJsonObject.getString("analyzeValue").replace("\n", "")
						+ "\n";
			}
		} catch (Exception e) {
		}
		return analyzeStr.replace("\n", "<br/>");

	}

}

/*
 * Holds one study-plan entry: the knowledge point's full and short names, its code, a colour word
 * and a time.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 学霸计划中的一条记录（ChartView 画的一个知识点）
 */
public class XBaBean {

	private String knowledge;
	private String knowledge_Y;// 知识点过长时显示的短名
	private String knowledgeCode;
	private String getcolor;// green、yellow 或其他（错误）
	private String time;// 毫秒时间戳

	public String getKnowledge() {
		return knowledge;
	}

	public String getKnowledge_Y() {
		return knowledge_Y;
	}

	public String getKnowledgeCode() {
		return knowledgeCode;
	}

	public String getGetcolor() {
		return getcolor;
	}

	/**
	 * Returned as text; a caller must parse it to a long before using it as a time.
	 */
	public String getTime() {
		return time;
	}
}

package com.valtetro.goodstudent.middle.bean;

import java.util.Map;

/**
 * Report for one finished test. The scores, time used and report date are Strings. graspRate and
 * errorFrequency each map a label to an Integer.
 */
public class TestReportBean {
	private String title;
	private String testContent;
	private String testCode;
	private String totalScore;
	private String userScore;
	private String useTime;
	/**
	 * Both maps are stored and returned as the same instances, so later changes by a caller show
	 * through the bean.
	 */
	private Map<String, Integer> graspRate;
	private Map<String, Integer> errorFrequency;
	private String reflections;
	private String reportDate;
	private String userUniqueId;
	private String graspMap;
	private String addScore;
	/**
	 * isPay is an int flag. The values it may take are not defined in this class.
	 */
	private int isPay;
	private String reportId;

	/**
	 * @return the graspRate
	 */
	public Map<String, Integer> getGraspRate(){
		return graspRate;
	}
	/**
	 * @return the errorFrequency
	 */
	public Map<String, Integer> getErrorFrequency(){
		return errorFrequency;
	}
	/**
	 * @param errorFrequency the errorFrequency to set
	 */
	public void setErrorFrequency(Map<String, Integer> errorFrequency) {
		this.errorFrequency = errorFrequency;
	}
	/**
	 * @param graspRate
	 *            the graspRate to set
	 */
	public void setGraspRate(Map<String, Integer> graspRate) {
		this.graspRate = graspRate;
	}
	/**
	 * @param reportId
	 *            the reportId to set
	 */
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getReportId(){
		return reportId;
	}
	/**
	 * @param uniqueId
	 *            the uniqueId to set
	 */
	public void setUseruniqueId(String uniqueId) {
		this.userUniqueId = uniqueId;
	}
	public String getUseruniqueId(){
		return userUniqueId;
	}
	/**
	 * @return the testCode
	 */
	public String getTestCode() {
		return testCode;
	}
	/**
	 * @param testCode the testCode to set
	 */
	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}
	
	/**
	 * @param totalScore
	 *            the totalScore to set
	 */
	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}
	public String getTotalScore(){
		return totalScore;
	}
	/**
	 * @param userScore
	 *            the userScore to set
	 */
	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}
	public String getUserScore(){
		return userScore;
	}
	/**
	 * @param useTime
	 *            the useTime to set
	 */
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	/**
	 * The getter is spelled getUsetime while the setter is setUseTime. Lookups by property name
	 * see these as two different names.
	 */
	public String getUsetime(){
		return useTime;
	}
	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	/**
	 * @param reflections
	 *            the reflections to set
	 */
	public void setReflections(String reflections) {
		this.reflections = reflections;
	}
	public String getReflections(){
		return reflections;
	}
	/**
	 * @param reportDate
	 *            the reportDate to set
	 */
	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
	public String getReportDate(){
		return reportDate;
	}
	/**
	 * @param isPay
	 *            the isPay to set
	 */
	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}
	public int getIsPay() {
		return isPay;
	}
}

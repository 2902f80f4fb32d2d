/*
 * Read-only holder of a report id and a ranking number, each zero until its field is filled.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 提交战斗力测试答案的应答：报告编号与全国排名
 */
public class CommitResultEntity {

	private int reportId;
	private int rankingNumber;

	public int getReportId() {
		return reportId;
	}

	public int getRankingNumber() {
		return rankingNumber;
	}
}

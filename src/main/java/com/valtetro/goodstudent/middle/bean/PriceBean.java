/*
 * Read-only price kept as a string, not as a number.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 分析报告的价格（元）
 */
public class PriceBean {

	private String price;

	public String getPrice() {
		return price;
	}
}

/*
 * Carries the server's reply for starting a WeChat payment: the order number plus the appid,
 * partnerid, prepayid, noncestr, timestamp and sign values, each read through a getter.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 微信统一下单的应答，字段名即 JSON 键
 */
public class WXPayBean {

	private String outTradeNo;
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}

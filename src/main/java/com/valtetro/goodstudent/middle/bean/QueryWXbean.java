/*
 * Holds an order number with its trade state and a description of that state.
 */
package com.valtetro.goodstudent.middle.bean;

public class QueryWXbean {

	// 商户订单号
	private String outTradeNo;
	// 交易状态
	private String trade_state;
	// 对当前查询订单状态的描述和下一步操作的指引
	private String trade_state_desc;

	/**
	 * The accessors are spelled Outtradeno, TradeState and TradeStateDesc rather than after the
	 * field names, and callers must use these spellings.
	 */
	public void setOuttradeno(String outtradeno) {
		this.outTradeNo = outtradeno;
	}

	public String getOuttradeno() {
		return this.outTradeNo;
	}

	public void setTradeState(String traderstate) {
		this.trade_state = traderstate;
	}

	public String getTradeState() {
		return this.trade_state;
	}

	public void setTradeStateDesc(String tradeStateDesc) {
		this.trade_state_desc = tradeStateDesc;
	}

	public String getTradeStateDesc() {
		return this.trade_state_desc;
	}
}

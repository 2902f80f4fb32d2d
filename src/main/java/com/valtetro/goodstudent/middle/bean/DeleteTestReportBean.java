/*
 * Read-only reply holding the server's message text for a delete request.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 删除报告的应答，message 含 "success" 表示成功
 */
public class DeleteTestReportBean {

	private String message;

	public String getMessage() {
		return message;
	}
}

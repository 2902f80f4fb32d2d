/*
 * Holds one answer option as a key and its content, both plain strings with setters and getters.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 试题的一个选项：选项键与选项内容
 */
public class OptionBean {

	private String optionKey;
	private String optionValue;

	public String getOptionKey() {
		return optionKey;
	}

	public void setOptionKey(String optionKey) {
		this.optionKey = optionKey;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}
}

package com.valtetro.goodstudent.middle.bean;

/**
 * Pairs a label with an int count. The accessors are named getKey and setKey, but the field is
 * errorKey.
 */
public class ErrorFrequencyBean {
	private String errorKey;
	private int value;

	/**
	 * @return the key
	 */
	public String getKey() {
		return errorKey;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.errorKey = key;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}

}

package com.valtetro.goodstudent.middle.bean;

import java.util.List;

/**
 * Wraps the list of TestTypeEntity. The list is stored and returned as given, and may be null.
 */
public class TestTypes {
	private List<TestTypeEntity> testTypes;

	/**
	 * @return the testTypes
	 */
	public List<TestTypeEntity> getTestTypes() {
		return testTypes;
	}

	/**
	 * @param testTypes
	 *            the testTypes to set
	 */
	public void setTestTypes(List<TestTypeEntity> testTypes) {
		this.testTypes = testTypes;
	}

}

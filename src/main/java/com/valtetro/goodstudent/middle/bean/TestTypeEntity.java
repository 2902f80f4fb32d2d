/*
 * Holds an exam type's name, readable through its getter only.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 考试类型（如单元测试）
 */
public class TestTypeEntity {

	private String typeName;

	public String getTypeName() {
		return typeName;
	}
}

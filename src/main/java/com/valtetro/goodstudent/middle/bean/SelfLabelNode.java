/*
 * Holds one label's type name, readable through its getter only.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 战斗力测试题目上的一个标签
 */
public class SelfLabelNode {

	private String typeName;

	public String getTypeName() {
		return typeName;
	}
}

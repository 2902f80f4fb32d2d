/*
 * Write-only knowledge row: name, code, parent code for the tree, leaf and check flags stored as
 * strings, and the grade, subject and edition codes the row belongs to.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 知识点表 KNOWLEDGE 的一行
 */
public class KnowledgeBean {

	private String name;
	private String code;
	private String isleaf;
	private String parentCode;
	private String chk;
	private String gradeCode;
	private String subjectCode;
	private String booktype;

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public void setChk(String chk) {
		this.chk = chk;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public void setBooktype(String booktype) {
		this.booktype = booktype;
	}
}

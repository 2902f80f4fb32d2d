package com.valtetro.goodstudent.middle.bean;

/**
 * One unit record. It shares ctb_code and knowledge_name with VolumeEntity, and adds path, an int
 * sort key, and the book type, subject and grade codes.
 */
public class UnitEntity {
	private String ctb_code; 
	private String path; 
	private String knowledge_name; 
	/**
	 * sort is an int, so ordering by it is numeric. The code fields are Strings and compare as
	 * text.
	 */
	private int sort; 
	private String booktype_code; 
	private String subject_code; 
	private String grade_code; 
	/**
	 * @return the sort
	 */
	public int getSort() {
		return sort;
	}
	/**
	 * @param sort the sort to set
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}
	/**
	 * @return the grade_code
	 */
	public String getGrade_code() {
		return grade_code;
	}
	/**
	 * @param grade_code the grade_code to set
	 */
	public void setGrade_code(String grade_code) {
		this.grade_code = grade_code;
	}
	/**
	 * @return the booktype_code
	 */
	public String getBooktype_code() {
		return booktype_code;
	}
	/**
	 * @param booktype_code the booktype_code to set
	 */
	public void setBooktype_code(String booktype_code) {
		this.booktype_code = booktype_code;
	}
	/**
	 * @return the subject_code
	 */
	public String getSubject_code() {
		return subject_code;
	}
	/**
	 * @param subject_code the subject_code to set
	 */
	public void setSubject_code(String subject_code) {
		this.subject_code = subject_code;
	}
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * @return the ctb_code
	 */
	public String getCtb_code() {
		return ctb_code;
	}
	/**
	 * @param ctb_code the ctb_code to set
	 */
	public void setCtb_code(String ctb_code) {
		this.ctb_code = ctb_code;
	}
	/**
	 * @return the knowledge_name
	 */
	public String getKnowledge_name() {
		return knowledge_name;
	}
	/**
	 * @param knowledge_name the knowledge_name to set
	 */
	public void setKnowledge_name(String knowledge_name) {
		this.knowledge_name = knowledge_name;
	}
}

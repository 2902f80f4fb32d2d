/*
 * A node of the knowledge-point tree, linked up by parentCode and the parent reference and down by
 * its ordered child list. The caller builds the tree by calling addChild and by setting parent,
 * parentCode, level and topNote on each child itself. The level and expanded state are there for a
 * view to indent and fold the nodes.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点树的一个节点。新节点为第 0 层、收起状态；子节点按加入顺序保存，有子节点即 isHasChild()。
 * equals 沿用对象本身，不按 code 比较。
 */
public class TreeElement {

	private String code;
	private String name;
	private String parentCode;
	private String chk;
	private String topNote;// 所在树的根节点 code
	private int level;
	private boolean expanded;
	private TreeElement parent;
	/**
	 * Starts empty and is never replaced, so getChilds never returns null.
	 */
	private List<TreeElement> childs = new ArrayList<TreeElement>();

	public TreeElement(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getChk() {
		return chk;
	}

	public void setChk(String chk) {
		this.chk = chk;
	}

	public String getTopNote() {
		return topNote;
	}

	public void setTopNote(String topNote) {
		this.topNote = topNote;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Has no getter here; the link is kept only as it is set.
	 */
	public void setParent(TreeElement parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live list, so adding or removing through it changes this node and what
	 * isHasChild reports.
	 */
	public List<TreeElement> getChilds() {
		return childs;
	}

	/**
	 * 追加一个子节点，不设置它的 parent 和 level
	 */
	public void addChild(TreeElement child) {
		childs.add(child);
	}

	public boolean isHasChild() {
		return !childs.isEmpty();
	}
}

/*
 * Holds one person in a friend or ranking list: their mobile, score, top value, avatar image,
 * nickname and user name. Every field has a setter, and most have a getter to read it back.
 */
package com.valtetro.goodstudent.middle.bean;

/**
 * 好友或排行榜中的一行
 */
public class WarCasperFriends {

	private String friendmobile;
	private int score;
	private int top;
	private String friendimg;
	private String friendnickname;
	private String friendusername;

	public String getFriendmobile() {
		return friendmobile;
	}

	public void setFriendmobile(String friendmobile) {
		this.friendmobile = friendmobile;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getFriendimg() {
		return friendimg;
	}

	public void setFriendimg(String friendimg) {
		this.friendimg = friendimg;
	}

	public String getFriendnickname() {
		return friendnickname;
	}

	public void setFriendnickname(String friendnickname) {
		this.friendnickname = friendnickname;
	}

	public void setFriendusername(String friendusername) {
		this.friendusername = friendusername;
	}
}

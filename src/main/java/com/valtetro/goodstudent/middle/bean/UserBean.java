package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * Fields are public and are read or written directly, with no accessors. serialVersionUID is fixed
 * at 1L.
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;// 用户编号
	public String nickName;// 昵称
	public String mobile;// 手机号
	public String userName;// 用户名
	public String imagePath;// 头像url
	public String email;// 邮箱
	public String realName;// 真实姓名
	public String sex;// 性别
	public String provinceCode;// 省份代号
	public String cityCode;// 城市代号
	public String areaCode;// 地域代号
	public String schoolCode;// 学校代号
	public String gradeCode;// 年级代号
	public String classCode;// 班级代号
	public String registerSource;// 注册源
	public String stageCode;// 教育阶段代号
}

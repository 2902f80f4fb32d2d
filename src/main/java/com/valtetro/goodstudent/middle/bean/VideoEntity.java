/*
 * Holds a knowledge point's video url and description; it is Serializable, so it can be passed
 * between screens.
 */
package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * 知识点的视频，url 为空表示没有视频
 */
public class VideoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String videoDesc;

	public String getUrl() {
		return url;
	}

	public String getVideoDesc() {
		return videoDesc;
	}
}

/*
 * One pickable image: an id, thumbnail and full paths, plus an isSelected flag that starts false.
 */
package com.valtetro.goodstudent.middle.bean;

import java.io.Serializable;

/**
 * 每张图片数据
 */
public class ImageItem implements Serializable{
	private static final long serialVersionUID = -3428064087818384200L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}

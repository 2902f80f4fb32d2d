/*
 * Groups image items by bucket name, with count stored separately.
 */
package com.valtetro.goodstudent.middle.bean;

import java.util.List;

/**
 * 选择图片的分类
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

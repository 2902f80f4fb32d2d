package com.valtetro.goodstudent.middle.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 图片缓存目录
	 */
	public static String SDPATH = DownImageUtil.SDPATH;

	/**
	 * 目录下所有文件的大小（字节）
	 */
	public static long getDirSizes(File dir) throws Exception {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirSizes(file) : getFileSizes(file);
			}
		}
		return size;
	}

	public static long getFileSizes(File file) throws Exception {
		if (!file.exists()) {
			throw new Exception("文件不存在: " + file);
		}
		return file.length();
	}

	/**
	 * 删除目录下的所有文件
	 */
	public static void deleteDir(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file.getPath());
				}
				file.delete();
			}
		}
	}

	/**
	 * 将 bitmap 以 jpg 压缩保存到 path，返回保存的路径；bitmap 为空时不动原文件
	 */
	public static String saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return path;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
}

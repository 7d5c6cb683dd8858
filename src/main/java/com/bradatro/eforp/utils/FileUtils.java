/*
 * Deletes the plain files directly inside the image cache folder, leaving subfolders; a missing
 * folder does nothing.
 */
package com.bradatro.eforp.utils;

import java.io.File;

/** 文件工具 */
public class FileUtils {

	/** 清空图片缓存目录里的文件(目录保留) */
	public static void deleteDir() {
		File dir = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image");
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}

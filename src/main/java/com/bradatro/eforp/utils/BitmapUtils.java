package com.bradatro.eforp.utils;

import android.graphics.Bitmap;

import com.bradatro.eforp.service.Config;

import java.util.ArrayList;
import java.util.List;

/** 发布动态时选择的图片 */
public class BitmapUtils {

	/** 图片缓存目录(以分隔符结尾) */
	public static String i8CHAT_IMAGE_CACHE_PATH = Config.PATH_SYSTEM_CACHE + "/";
	/** 选择的图片路径 */
	public static List<String> drr = new ArrayList<String>();
	/** 已加载的图片 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** drr 中已加载到 bmp 的数量 */
	public static int max = 0;
}

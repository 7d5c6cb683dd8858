/** 替身: 外部日志工具 (stand-in for the outside com.zl.android.utils LogUtil) */
package com.zl.android.utils;

import android.util.Log;

/** 用统一标签写日志 */
public class LogUtil {
	private static String tag = "LogUtil";

	public static void setTag(String newTag) {
		tag = newTag;
	}

	public static void debug(String msg) {
		Log.d(tag, msg);
	}

	public static void error(String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}

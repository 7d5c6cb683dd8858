/** 替身: 日志工具 (stand-in for the Baidu Frontia SDK's Logger) */
package com.baidu.frontia.base.util.log;

import android.util.Log;

public class Logger {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

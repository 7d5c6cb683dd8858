/*
 * Process-wide static state: create stores the context and screen width, and a flag marks that an
 * update is available. installApk starts the system installer through the stored context, so
 * create must have run before it.
 */
package com.bradatro.eforp.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 全局状态 */
public class Eforp {

	public static Context context;
	/** 屏幕宽度(像素) */
	public static int screenWidth;
	/** 服务器上有新版本 */
	public static boolean isUpdateApp;

	public static void create(Context mContext) {
		context = mContext;
		// Width in pixels at the moment create ran; it is not refreshed afterwards, for example
		// after a rotation.
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
	}

	/** 安装下载好的APK */
	public static void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the stored context may not be an activity, and starting an activity from
		// any other context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

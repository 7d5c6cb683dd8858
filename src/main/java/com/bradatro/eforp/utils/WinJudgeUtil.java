/*
 * Reports the device's connection type and GPS state for an activity, reading both from system
 * services without changing them.
 */
package com.bradatro.eforp.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络与GPS状态判断 */
public class WinJudgeUtil {

	/**
	 * 当前网络类型: -1 没有网络, 1 WIFI, 2 手机网络(wap), 3 手机网络(net)
	 */
	public static int getAPNType(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as no network.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String extra = info.getExtraInfo();
			// Mobile networks are split by the extra info string: anything containing "wap" in any
			// case gives 2, everything else gives 3.
			if (extra != null && extra.toLowerCase().contains("wap")) {
				return 2;
			}
			return 3;
		}
		// WIFI 以及其他固定网络(如以太网)
		return 1;
	}

	/** GPS是否打开 */
	public static boolean isGpsEnable(Activity activity) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// False when the location service is not available.
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}

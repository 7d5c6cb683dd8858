/*
 * Starts the shared location client held by the application class and requests a fix, or logs a
 * debug message when the client is not running.
 */
package com.bradatro.eforp.service.baidu.location;

import com.bradatro.eforp.system.EforpApplication;
import com.zl.android.utils.LogUtil;

public class BaiduLocation {
	public static void startLoccation() {
		EforpApplication.mLocationClient.start();
		if (EforpApplication.mLocationClient != null && EforpApplication.mLocationClient.isStarted()) {
			EforpApplication.mLocationClient.requestLocation();
		} else
			LogUtil.debug("locClient is null or not started");
	}
}

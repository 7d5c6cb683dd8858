package com.bradatro.eforp.service.baidu.location;

import com.bradatro.eforp.system.Eforp;
import com.zl.android.utils.LogUtil;

public class BaiduLocation {
	public static void startLoccation() {
		Eforp.mLocationClient.start();
		if (Eforp.mLocationClient != null && Eforp.mLocationClient.isStarted()) {
			Eforp.mLocationClient.requestLocation();
		} else
			LogUtil.debug("locClient is null or not started");
	}
}

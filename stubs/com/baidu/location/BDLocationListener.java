/** 替身: 百度定位回调 (stand-in for the Baidu Location SDK's BDLocationListener) */
package com.baidu.location;

/** 定位结果回调, 在主线程调用 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

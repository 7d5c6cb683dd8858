/** 替身: 百度定位参数 (stand-in for the Baidu Location SDK's LocationClientOption) */
package com.baidu.location;

/** 定位参数, 由 LocationClient 读取 */
public class LocationClientOption {

	/** 定位模式: 高精度 (先用 GPS) 或低功耗 (只用网络) */
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	/** 定位间隔(毫秒), 小于 1000 只定位一次 */
	int scanSpan = 0;
	boolean isNeedAddress = false;
	boolean needDeviceDirect = false;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	/** 坐标系名称; 本替身按设备给出的坐标原样返回 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** 是否需要手机方向; 本替身不提供方向 */
	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}

/** 替身: 百度定位客户端, 用系统 LocationManager 实现 (stand-in for the Baidu Location SDK's LocationClient) */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动后立即定位一次, 然后每隔 scanSpan 毫秒定位一次 (scanSpan 小于 1000 时只定位一次).
 * 每次读系统的最近位置: 高精度模式优先 GPS, 否则用网络位置; 网络位置按需反查地址.
 * 没有位置时这一轮不回调. 回调都在主线程.
 */
public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context context;
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 反查地址用, 每个客户端一个 */
	private final Geocoder geocoder;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** 定时的一轮: 先排好下一轮 (回调里 stop 会取消它), 再定位 */
	private final Runnable scanRound = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
			deliver();
		}
	};

	/** requestLocation 要求的单独一轮 */
	private final Runnable requestRound = new Runnable() {
		@Override
		public void run() {
			if (started) {
				deliver();
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scanRound);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scanRound);
		handler.removeCallbacks(requestRound);
	}

	public boolean isStarted() {
		return started;
	}

	/** 立即再定位一次 (只在已启动时) */
	public void requestLocation() {
		if (started) {
			handler.post(requestRound);
		}
	}

	private void deliver() {
		BDLocation location = locate();
		// When no provider has a last-known position, the listeners are not called at all, unlike
		// the Baidu SDK, which still calls back with a failure location type.
		if (location == null) {
			return;
		}
		// 回调里可能注册或停止, 所以遍历副本
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	/** 读系统最近的位置, 没有时为 null */
	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		if (option.locationMode == LocationClientOption.LocationMode.Hight_Accuracy
				&& manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
			if (gps != null) {
				// Coordinates are passed on exactly as the device gives them, and coorType is
				// never read, unlike the Baidu SDK, which converts them to the chosen system such
				// as gcj02.
				return new BDLocation(gps.getLatitude(), gps.getLongitude(),
						BDLocation.TypeGpsLocation, null);
			}
		}
		Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		if (network == null) {
			return null;
		}
		String address = option.isNeedAddress ? address(network) : null;
		return new BDLocation(network.getLatitude(), network.getLongitude(),
				BDLocation.TypeNetWorkLocation, address);
	}

	private Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// 没有定位权限时当作没有位置
			Log.w(TAG, "no location permission for " + provider);
			return null;
		}
	}

	/** 用系统 Geocoder 反查地址, 把各地址行连起来; 查不到时为 null */
	private String address(Location location) {
		try {
			List<Address> addresses = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				String line = address.getAddressLine(i);
				if (line != null) {
					sb.append(line);
				}
			}
			return sb.length() == 0 ? null : sb.toString();
		} catch (IOException e) {
			Log.w(TAG, "geocoder failed", e);
			return null;
		}
	}
}

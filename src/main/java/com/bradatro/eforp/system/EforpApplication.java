/*
 * Sets up process-wide state at app start and runs check-in location sessions. onCreate prepares
 * the HTTP helper, the Eforp and notification singletons, the cache directory, Config, and a
 * location client with its listener. start(type) resets the counters and starts both the client
 * and a one-second timer thread. The listener either stops after the third fix (type 0) or passes
 * each fix to MainActivity.dingwei. The static flag, timer and counters are shared by the
 * listener, the timer thread and start/stop; after 15 ticks the timer posts to the handler, which
 * reports an empty result.
 */
package com.bradatro.eforp.system;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.MainActivity;
import com.zl.android.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/** 软件的核心类 */
public class EforpApplication extends Application {
	public static EforpApplication application;
	/************* 签到定位 ***********/
	public static  LocationClient mLocationClient = null;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;

	public TextView mLocationResult,logMsg;
	public static String latitude;
	public static String longitude;
	public TextView trigger, exit;
	public static int type = 0;
	// 次数
	public static int count = 0;
	// 时间
	public static int theTime = 0;
	private static String locationString="";
	private static volatile boolean flag=true;
	/** 当前的计时线程, 旧的线程醒来后自己退出 */
	private static volatile MyThread timer;
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.application = this;
		HttpUtil.init(this);
		
		Context mContext = this.getApplicationContext();
		Eforp.create(mContext);
		NotificationPrompt.create(mContext);

		// 判断SDcard是否存在
		if (isSDCardEnable()) {
			// 外部存储的应用文件目录
			Config.PATH_SYSTEM_CACHE = mContext.getExternalFilesDir(null) + "/oa";
		} else {
			// 内部存储的应用文件目录
			Config.PATH_SYSTEM_CACHE = mContext.getFilesDir() + "/oa";
		}
		// Creates the cache directory and any missing parents; the boolean result is ignored.
		new File(Config.PATH_SYSTEM_CACHE).mkdirs();
		
		try {
			// A failing Config.init is only logged, and startup continues.
			Config.init(mContext);
		} catch (IOException e) {
			LogUtil.error("Init application context fault", e);
		}
		LogUtil.setTag("Eforp");
		
		// The client is only created here; start, stop and BaiduLocation dereference it, so
		// calling them before onCreate throws NullPointerException.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	/** 判断SDcard是否存在 */
	private boolean isSDCardEnable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/** 返回实例化 */
	public static EforpApplication getInstance() {
		return application;
	}
	/** 签到定位 停止*/
	public static void stop(){
		// Clearing flag makes the timer thread leave its loop at its next wake.
		mLocationClient.stop();
		flag=false;
	}
	/** 签到定位*/
	public static void start(int type_){
		type=type_;
		mLocationClient.start();
		theTime=0;
		count=0;
		flag=true;
		// Replacing timer makes any older thread quit on its next wake, because it checks timer !=
		// this, so repeated starts do not double the tick rate.
		timer=new MyThread();
		timer.start();
	}

	/** 监听 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			// Counts fixes in this session; with type 0 the third fix (count 3) shows the address
			// and stops the client.
			count++;
			Utils.print("原生签到定位结果:"+count+"=="+location.getAddrStr());
			if (type == 0) {
				if (count>=3) {
					logMsg(location.getAddrStr());
					// 第三次就停下来
					flag=false;
				}
			} else {
				// A GPS fix is sent as latitude|longitude|type| with nothing after the last bar,
				// and the session keeps running; any other fix appends the address and clears flag
				// so the timer exits.
				if (location.getLocType() == BDLocation.TypeGpsLocation){
					locationString=latitude+"|"+longitude+"|"+location.getLocType()+"|";
				}else {
					flag=false;
					locationString=latitude+"|"+longitude+"|"+location.getLocType()+"|"+location.getAddrStr();
				}
				MainActivity.dingwei(type, locationString);
			}
		}
	}
	
	/**
	 * Stops the client and shows the address only when mLocationResult has been set; errors from
	 * setText are swallowed.
	 */
	public void logMsg(String address) {
		mLocationClient.stop();
		try {
			if (mLocationResult != null)
				mLocationResult.setText(address);
		} catch (Exception e) {
		}
	}

	public static class MyThread extends Thread {
		
		@Override
		public void run() {
			// Each pass sleeps one second, then exits if the session was stopped or a newer timer
			// replaced this one; on the 15th tick it clears flag and posts what=1, and an
			// interrupt is printed while the loop continues.
			while (flag) {
				try {
					sleep(1000);
					if (!flag || timer != this) {
						break;
					}
					System.out.println();
					theTime++ ;
					Utils.print("theTime==="+theTime);
					if (theTime==15) {
						flag=false;
						Message m=new Message();
						m.what=1;
						handler.sendMessage(m);
						System.out.println("------------>>>-------------->>>>");
					}
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Built with Handler() during class initialization, so it runs on that thread's looper; what=1
	 * is the timeout and reports an empty location string to MainActivity.dingwei.
	 */
	static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("QianDaoActivity:--->" + locationString);
			switch (msg.what) {
			case 1:
				System.out.println("QianDaoActivity:--->" + type + "-->" + locationString);
				MainActivity.dingwei(type, "");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}

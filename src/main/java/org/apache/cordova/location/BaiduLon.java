/*
 * Runs one timed location session. reLocation starts a client that reports about every second with
 * address data, and MyLocationListener stores each report's longitude, latitude and address in
 * mLocation and addrStr. Alongside, a MyThread watchdog counts one-second ticks. The session ends
 * on the listener's third report or on the watchdog's fifteenth tick, which posts message 1 to
 * handler. Both paths reach logMsg, which stops the client and writes the address or a failure
 * text into mLocationResult, so that field must be assigned before a session ends for any text to
 * appear.
 */
package org.apache.cordova.location;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.Utils;

import org.apache.cordova.CordovaInterface;

/**
 * 获取当前位置经纬度坐标
 */
public class BaiduLon {

    public CordovaInterface cordova;
    public final String ACTION_LOCATION = "action_location";
    public static final String ACTION_IMEI = "action_imei";
    public static TextView mLocationResult;
    public static String addrStr = "";
    public static LocationClient mLocationClient;
    /**
     * Index 0 holds longitude, 1 latitude and 2 the address text, all as strings; a null address
     * becomes the text "null" through String.valueOf, while addrStr keeps the null itself.
     */
    public static String[] mLocation = new String[3];

    private static volatile boolean flag = true;
    /** 当前会话的计时线程, 旧的线程醒来后自己退出 */
    private static volatile MyThread watchdog;
    private static int theTime = 0;
    private int count = 0;


    /**
     * Needs a prior reLocation, the only place mLocationClient is assigned; clearing flag makes
     * the watchdog leave its loop after its current sleep without posting a result.
     */
    public void stop() {
        mLocationClient.stop();
        flag = false;
    }

    /**
     * Starts a fresh session: the previous client is stopped, a new client and listener each call,
     * the tick counter reset to 0 and a new watchdog thread. flag must be true before the thread
     * starts or its loop exits at once.
     */
    public void reLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        myListener = new MyLocationListener();
        mLocationClient = new LocationClient(EforpApplication.getInstance());
        mLocationClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // 可选，默认gcj02，设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        int span = 1000;
        // 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setScanSpan(span);
        // 可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        theTime = 0;
        flag = true;
        watchdog = new MyThread();
        watchdog.start();


    }

    public static class MyThread extends Thread {

        @Override
        public void run() {
            while (flag) {
                try {
                    sleep(1000);
                    // 会话已结束或已被新的会话取代
                    if (!flag || watchdog != this) {
                        break;
                    }
                    theTime += 1;
                    Utils.print("theTime===" + theTime);
                    // With 1000 ms sleeps the fifteenth tick comes after about 15 seconds; flag is
                    // cleared first so the loop ends and the message is posted just once per
                    // session.
                    if (theTime >= 15) {
                        flag = false;
                        Message msg = new Message();
                        msg.what = 1;
                        // Posting instead of calling logMsg directly runs the client stop and the
                        // TextView update on the handler's thread rather than on this worker
                        // thread.
                        handler.sendMessage(msg);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    logMsg(addrStr);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 显示请求字符串
     */
    public static void logMsg(String address) {
        // The stop sits outside the try, so it runs for both outcomes and an exception from it is
        // not swallowed by the empty catch.
        mLocationClient.stop();
        try {
            if (!Utils.isEmpty(address)) {

                mLocationResult.setText(" " + address);


            } else {
                // On an empty address the stored coordinates are cleared too, so readers of
                // mLocation see no partial fix from a failed session.
                mLocation[0] = "";
                mLocation[1] = "";
                mLocation[2] = "";
                mLocationResult.setText(" 定位失败，请再次点击获取当前位置。");
            }
        } catch (Exception e) {
        }

    }

    static BDLocationListener myListener;

    public class MyLocationListener implements BDLocationListener {


        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                mLocation[0] = String.valueOf(location.getLongitude());
                mLocation[1] = String.valueOf(location.getLatitude());
                mLocation[2] = String.valueOf(location.getAddrStr());

                // count belongs to the instance and reLocation does not reset it, so the
                // three-report threshold counts reports across sessions run on the same object.
                count += 1;
                Utils.print("原生发布动态定位结果:" + count + "==" + location.getAddrStr());
                addrStr = location.getAddrStr();
                if (count >= 3) {
                    // Clearing flag here makes the watchdog break after its next sleep instead of
                    // also reaching its fifteenth tick.
                    flag = false;
                    logMsg(addrStr);
                }
            }
        }


    }

}

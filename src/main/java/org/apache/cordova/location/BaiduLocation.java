/*
 * Gets the device position through the Baidu location SDK and returns it to the JavaScript caller
 * as a JSON string that also carries the device IMEI. execute stores the callback and the mode,
 * then starts battery-saving location directly for any type but 1, or opens a full-screen chooser
 * dialog and starts high-accuracy location for type 1. One MyLocationListener per session receives
 * results: in mode 0 it answers the callback itself once an address arrives, and in mode 1 it
 * passes a pipe-joined record to dingwei, which fills the Wi-Fi, mobile or GPS slot and row of the
 * dialog. The dialog's click listener and back key let the user pick a filled slot and submit it,
 * cancel, or jump to system settings. All paths share the fields callback, mLocationClient, count,
 * type, szImei and the three slot strings, so the newest execute call owns them.
 */
package org.apache.cordova.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.utils.WinJudgeUtil;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.oa.R;
import com.zl.android.utils.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocation extends CordovaPlugin {
	/**
	 * Latest coordinates as text, overwritten by every listener callback; mode 0 reads them to
	 * build its answer and mode 1 joins them into the record for dingwei.
	 */
	private String latitude;
	private String longitude;
	private Activity activity;
	/**
	 * Only the third and later callbacks of a session are acted on, so the first two fixes are
	 * only logged.
	 */
	private int count;
	/**
	 * Read again on each execute; every answer JSON carries it, including the cancel and back-key
	 * answers.
	 */
	private String szImei;

	private int type;//类型{0:网页调用定位,1:内部调用}

	public final String ACTION_LOCATION = "action_location";
	public final String ACTION_IMEI = "action_imei";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("启动定位系统");
		activity = cordova.getActivity();
		try {
			// Must be set before location starts, because the listener, dingwei and the dialog
			// handlers all answer through this field; a new execute replaces it.
			callback = callbackContext;
			JSONObject json = args.getJSONObject(0);
            System.out.println("json.get=="+json.get("type"));
			// type is kept in a field and read later by the listener; a second call starts a new
			// location session and stops the previous one.
			type = Integer.valueOf(json.get("type").toString());

            // 获取IMEI号
			TelephonyManager TelephonyMgr = (TelephonyManager) EforpApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			szImei = TelephonyMgr.getDeviceId();
			// Example: {"type":1} opens the chooser dialog, while {"type":0} or any other number
			// skips the dialog and lets the listener answer.
			if(type == 1){
				alertDialog();
			}else{
				reLocation(LocationClientOption.LocationMode.Battery_Saving);
			}
		} catch (Exception e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "open email an error"));
			return false;
		}
		return true;
	}

	/**
	 * Client of the current session; reLocation replaces it, and the handlers that answer the
	 * callback stop it.
	 */
	LocationClient mLocationClient;

	/**
	 * Shared listener for both modes. It records the latest coordinates and counts callbacks;
	 * count starts again at 0 with each reLocation.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			count++ ;

			Utils.print("网页定位结果:"+count+"=="+latitude+"|"+longitude+"|"+location.getLocType()+"|"+location.getAddrStr());
			// Example: with count at 2, the third callback raises it to 3 and enters this block;
			// every later callback enters too, until the client is stopped.
			if(count >= 3){
				// Mode 0 builds its answer here, with "type" set to 1 in the JSON.
				if(type == 0){
					JSONObject json = new JSONObject();
					try {
						json.putOpt("lon", longitude);
						json.putOpt("lat", latitude);
						json.put("imei", szImei);
						String address = location.getAddrStr();
						json.putOpt("address", address);
						json.putOpt("type", 1);
					} catch (JSONException e) {
						LogUtil.error("create baidu locaiton an error", e);
					}
					String lonAndLat = json.toString();
					// A result without an address is dropped and the client keeps running, so mode
					// 0 answers at most once per address-bearing fix and then stops.
					if (!TextUtils.isEmpty(location.getAddrStr())) {
						callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, lonAndLat));
						mLocationClient.stop();
					}
				}else{
					// Mode 1 encodes the fix as "lat|lon|locType|address", the format dingwei
					// splits on '|'. For a GPS fix the address field is left empty with a trailing
					// '|', so the geocoder answer in dingwei can be appended as the fourth field.
					String record = "";
					if(location.getLocType() == BDLocation.TypeGpsLocation){
						record = latitude + "|" + longitude+ "|" + location.getLocType() + "|";
					}else{
						record = latitude + "|" + longitude  + "|" + location.getLocType() + "|"+ location.getAddrStr();
					}
					dingwei(record);
				}
				Utils.print("地理位置:" + latitude + "|" + longitude  + "|" + location.getLocType() + "|"+ location.getAddrStr());
			}
		}
	}

	/**
	 * Each call stops the previous client and builds and starts a new one with a 1000 ms scan span
	 * and address lookup.
	 */
	private void reLocation(LocationClientOption.LocationMode mode){
		// Stopping the previous client first keeps an older session from writing into the same
		// shared fields.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		count = 0;
		BDLocationListener listen = new MyLocationListener();
		//声明LocationClient类
		mLocationClient = new LocationClient(EforpApplication.getInstance());
		//注册监听函数
		mLocationClient.registerLocationListener(listen);
		//配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(mode);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setScanSpan(1000);//设置发起定位请求的时间间隔为1000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
		//设置locationClientOption
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	CallbackContext callback;

	private AlertDialog dlg;
	Button min_Dingwei_Button_GPS;
	ProgressBar min_Dingwei_Progress_GPS;
	TextView min_Dingwei_Text_GPS;
	TextView min_Dingwei_Text_GPS_tishi;

	Button min_Dingwei_Button_WIFI;
	ProgressBar min_Dingwei_Progress_WIFI;
	TextView min_Dingwei_Text_WIFI;
	RelativeLayout		min_Dingwei_Relative_WIFI;
	RelativeLayout		min_Dingwei_Relative_GPS;
	RelativeLayout		min_Dingwei_Relative_Mobile;
	private View min_Dingwei_View_03;
	TextView min_Dingwei_Text_WIFI_tishi;

	Button min_Dingwei_Button_Mobile;
	ProgressBar min_Dingwei_Progress_Mobile;
	TextView min_Dingwei_Text_Mobile;
	TextView min_Dingwei_Text_Mobile_tishi;

	Button min_Dingwei_Button_TiJiao;
	Button min_Dingwei_Button_Quxiao;

	ImageView min_Dingwei_Image_GPS;
	ImageView min_Dingwei_Image_Mobile;
	ImageView min_Dingwei_Image_WIFI;

	/**
	 * Per-source records in "lat|lon|locType|address" form; an empty slot means its row cannot be
	 * selected. Submit, cancel and the back key reset all three to empty.
	 */
	String dingweiGPS	=	"";
	String dingweiWIFI	=	"";
	String dingweiMobile	=	"";
	/**
	 * Selected row: 0 none, 1 GPS, 2 Wi-Fi, 3 mobile, set by the row clicks and read by submit.
	 */
	private int typexuanze = 0;

	/**
	 * Writes into the dialog views, so it relies on showDingwei having found them before location
	 * started; only the mode-1 listener calls it.
	 */
	public void dingwei(String msg){
		Utils.print("定位结果:"+type+msg);

		//网络类型
		int typeAPN = WinJudgeUtil.getAPNType(activity);
		String[] locationFields		=	msg.split("\\|");
		boolean locGpsEnable		=	WinJudgeUtil.isGpsEnable(activity);

		// For a "161" result the record goes into the Wi-Fi slot when typeAPN is 1 and into the
		// mobile slot when it is 2 or 3, replacing any earlier record, and that row shows the
		// address. Location keeps running for a later "61" result only while GPS is enabled.
		if(locationFields[2].equals("161")){
			if(typeAPN==1){
				dingweiWIFI = msg;
				min_Dingwei_Text_WIFI.setText(locationFields[3]);
				min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
			}if(typeAPN==2 ||typeAPN == 3){
				dingweiMobile = msg;
				min_Dingwei_Text_Mobile.setText(locationFields[3]);
				min_Dingwei_Progress_Mobile.setVisibility(View.GONE);
			}
			if(!locGpsEnable){
				mLocationClient.stop();
			}
		}else if(locationFields[2].equals("61")){
			mLocationClient.stop();
			if (!Utils.getKaifa(activity)) {
				dingweiGPS = msg;
				// Coordinates are passed as "lat,lng" with coordtype bd09ll, the same coordinate
				// type requested in reLocation.
				String httpGetURL = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=YOUR_BAIDU_AK&sn=&coordtype=bd09ll&location="
						+ locationFields[0] + "," + locationFields[1]+"&pois=0";

				Utils.print("GPS坐标反解析===" + httpGetURL);

				// Until responseListener runs, the GPS slot already holds coordinates and can be
				// selected, with an empty address field.
				HttpUtil.get(activity,httpGetURL, new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("GPS坐标反解析结果==" + result);
						BaseActivity.hideProgressDialog();
						if (!Utils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								// The "result" field is parsed before status is checked; a failure
								// answer without it parses as empty and is handled by status.
								JSONObject resultJson = new JSONObject(json.optString("result", "{}"));
								if(json.optInt("status") == 0){
									// Appending fills the empty fourth field left by the listener,
									// so submit finds the address at index 3.
									dingweiGPS += resultJson.optString("formatted_address");
									min_Dingwei_Progress_GPS.setVisibility(View.GONE);
									min_Dingwei_Text_GPS.setText(resultJson.optString("formatted_address"));
								}else{
									Toast.makeText(activity, "GPS坐标转换失败.", Toast.LENGTH_SHORT).show();
									// A geocoder failure stops this client and starts a new one.
									if(type == 1){
										reLocation(LocationClientOption.LocationMode.Hight_Accuracy);
									}else{
										reLocation(LocationClientOption.LocationMode.Battery_Saving);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(activity, "GPS坐标解析失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, true);
			}
		}
	}

	Boolean flage;
	/**
	 * 定位方式选择对话框
	 */
	private void showDingwei() {

		//网络类型
		int typeAPN = WinJudgeUtil.getAPNType(activity);
		// -1 means no network. No dialog is shown and the callback gets an error.
		if(typeAPN == -1){
			BaseActivity.showToastMessage(activity,"当前网络不可用");
			callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "当前网络不可用"));
		}else{
			if (activity.getParent() != null) {
				dlg = new AlertDialog.Builder(activity.getParent()).create();
			} else {
				dlg = new AlertDialog.Builder(activity).create();
			}
			// show() comes first so the AlertDialog installs its own content, which setContentView
			// then replaces; the views below are looked up in that replaced content.
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.main_dingwei_view);

			//GPS
			min_Dingwei_Relative_GPS		=	(RelativeLayout)window.findViewById(R.id.Min_Dingwei_Relative_GPS);
			min_Dingwei_Progress_GPS		=	(ProgressBar)window.findViewById(R.id.Min_Dingwei_Progress_GPS);
			min_Dingwei_Text_GPS			=	(TextView)window.findViewById(R.id.Min_Dingwei_Text_GPS);
			min_Dingwei_Button_GPS			=	(Button)window.findViewById(R.id.Min_Dingwei_Button_GPS);
			min_Dingwei_Image_GPS			=	(ImageView)window.findViewById(R.id.Min_Dingwei_Image_GPS);
			min_Dingwei_Text_GPS_tishi		=	(TextView)window.findViewById(R.id.Min_Dingwei_Text_GPS_tishi);
			//WIFI
			min_Dingwei_Relative_WIFI		=	(RelativeLayout)window.findViewById(R.id.Min_Dingwei_Relative_WIFI);
			min_Dingwei_Progress_WIFI		=	(ProgressBar)window.findViewById(R.id.Min_Dingwei_Progress_WIFI);
			min_Dingwei_Text_WIFI			=	(TextView)window.findViewById(R.id.Min_Dingwei_Text_WIFI);
			min_Dingwei_Button_WIFI			=	(Button)window.findViewById(R.id.Min_Dingwei_Button_WIFI);
			min_Dingwei_View_03				=	window.findViewById(R.id.Min_Dingwei_View_03);
			min_Dingwei_Image_WIFI			=	(ImageView)window.findViewById(R.id.Min_Dingwei_Image_WIFI);
			min_Dingwei_Text_WIFI_tishi		=	(TextView)window.findViewById(R.id.Min_Dingwei_Text_WIFI_tishi);
			//Mobile
			min_Dingwei_Relative_Mobile		=	(RelativeLayout)window.findViewById(R.id.Min_Dingwei_Relative_Mobile);
			min_Dingwei_Progress_Mobile		=	(ProgressBar)window.findViewById(R.id.Min_Dingwei_Progress_Mobile);
			min_Dingwei_Text_Mobile			=	(TextView)window.findViewById(R.id.Min_Dingwei_Text_Mobile);
			min_Dingwei_Button_Mobile		=	(Button)window.findViewById(R.id.Min_Dingwei_Button_Mobile);
			min_Dingwei_Image_Mobile		=	(ImageView)window.findViewById(R.id.Min_Dingwei_Image_Mobile);
			min_Dingwei_Text_Mobile_tishi	=	(TextView)window.findViewById(R.id.Min_Dingwei_Text_Mobile_tishi);
			//提交
			min_Dingwei_Button_TiJiao		=	(Button)window.findViewById(R.id.Min_Dingwei_Button_TiJiao);
			//取消
			min_Dingwei_Button_Quxiao		=	(Button)window.findViewById(R.id.Min_Dingwei_Button_Quxiao);

			LinearLayout	  min_Dingwei_Lin_GPS		=	(LinearLayout)window.findViewById(R.id.Min_Dingwei_Lin_GPS);
			LinearLayout	  min_Dingwei_Lin_WIFi		=	(LinearLayout)window.findViewById(R.id.Min_Dingwei_Lin_WIFI);
			LinearLayout min_Dingwei_Lin_Mobile		=	(LinearLayout)window.findViewById(R.id.Min_Dingwei_Lin_Mobile);

			//设置Padding
			min_Dingwei_Lin_GPS.setPadding(20, 0, 0, 0);
			min_Dingwei_Lin_WIFi.setPadding(20, 0, 0, 0);
			min_Dingwei_Lin_Mobile.setPadding(20, 0, 0, 0);
			min_Dingwei_Text_GPS_tishi.setPadding(20, 0, 0, 0);
			min_Dingwei_Text_WIFI_tishi.setPadding(20, 0, 0, 0);
			min_Dingwei_Text_Mobile_tishi.setPadding(20, 0, 0, 0);
			//重新按照手机状态设置
			//WIFI
			if(typeAPN == 1){
				min_Dingwei_Button_WIFI.setVisibility(View.GONE);
				min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
				min_Dingwei_View_03.setVisibility(View.GONE);
			}
			//移动网络
			if(typeAPN==2||typeAPN==3){
				min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
				min_Dingwei_Text_WIFI.setText("请在系统设置中开启WiFi并检查连接");
				min_Dingwei_Text_WIFI.setPadding(20, 0, 0, 0);
				min_Dingwei_Button_Mobile.setVisibility(View.GONE);
			}
			//GPS
			boolean locGpsEnable		=	WinJudgeUtil.isGpsEnable(activity);
			// The GPS settings button stays visible only while GPS is off; with GPS on, the row
			// waits for a "61" result instead.
			if(!locGpsEnable){
				min_Dingwei_Progress_GPS.setVisibility(View.GONE);
				min_Dingwei_Text_GPS.setText("请在系统设置中开启GPS并检查连接");
				min_Dingwei_Text_GPS.setPadding(20, 0, 0, 0);
			}else{
				min_Dingwei_Button_GPS.setVisibility(View.GONE);
			}

			//调用定位
			reLocation(LocationClientOption.LocationMode.Hight_Accuracy);

			min_Dingwei_Button_GPS.setOnClickListener(onClickListener);
			min_Dingwei_Button_WIFI.setOnClickListener(onClickListener);
			min_Dingwei_Button_Mobile.setOnClickListener(onClickListener);
			min_Dingwei_Relative_GPS.setOnClickListener(onClickListener);
			min_Dingwei_Relative_WIFI.setOnClickListener(onClickListener);
			min_Dingwei_Relative_Mobile.setOnClickListener(onClickListener);

			min_Dingwei_Button_Quxiao.setOnClickListener(onClickListener);
			min_Dingwei_Button_TiJiao.setOnClickListener(onClickListener);

			// The back key answers once with the same fixed result as cancel and resets the
			// selection and slots; the repeat-count check keeps a held key from answering again.
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						String placeholder = "{\"lon\":\"0\",\"type\":\"0\",\"address\":\"陕西省\",\"lat\":\"0\",\"imei\":\""+szImei+"\"}";
						callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, placeholder));
						typexuanze = 0;
						dlg.dismiss();
						dingweiGPS = "";
						dingweiWIFI = "";
						dingweiMobile = "";
						mLocationClient.stop();
					}
					return false;
				}
			});

			// Stretches the live dialog window to the full display size in pixels, after show()
			// has created it.
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			dlg.getWindow().setLayout(width, height);
			dlg.setCancelable(true);
		}

	}

	/**
	 * Rows select a result only when their slot has data. Settings buttons stop location, leave
	 * the dialog and answer the callback with an error. Submit and cancel each answer once and
	 * clear all state.
	 */
	View.OnClickListener onClickListener	=	new View.OnClickListener() {
		// Reused by both settings buttons and rebuilt on each click.
		Intent intent;
		@Override
		public void onClick(View v) {
			//选择
			switch (v.getId()) {
				case R.id.Min_Dingwei_Relative_GPS:
					if(!dingweiGPS.isEmpty()) {
						min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_true);
						min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_false);
						min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_false);
						typexuanze = 1;
					}else{
						BaseActivity.showToastMessage(activity,"地址无效无法选择");
					}
					break;
				// Settings buttons answer ERROR before leaving the app, so a new execute is needed
				// to locate after the setting is changed.
				case R.id.Min_Dingwei_Button_GPS: //GPS设置
					intent = new Intent();
					mLocationClient.stop();
					intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
					callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "未选择位置"));

					activity.startActivity(intent);
					dlg.dismiss();
					break;
				case R.id.Min_Dingwei_Relative_WIFI:
					if(!dingweiWIFI.isEmpty()) {
						min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_true);
						min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_false);
						min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_false);
						typexuanze = 2;
					}else{
						BaseActivity.showToastMessage(activity,"地址无效无法选择");
					}
					break;
				case R.id.Min_Dingwei_Button_WIFI://WIFI设置
					intent = new Intent();
					mLocationClient.stop();
					intent.setAction("android.settings.WIFI_SETTINGS");
					callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "未选择位置"));

					activity.startActivity(intent);
					dlg.dismiss();
					break;
				case R.id.Min_Dingwei_Relative_Mobile:
					if(!dingweiMobile.isEmpty()) {
						min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_true);
						min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_false);
						min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_false);
						typexuanze = 3;
					}else{
						BaseActivity.showToastMessage(activity,"地址无效无法选择");
					}
					break;
				case R.id.Min_Dingwei_Button_TiJiao://提交
					// With nothing selected, submit only shows a toast; the dialog and location
					// keep running.
					if(typexuanze == 0){
						BaseActivity.showToastMessage(activity,"请先选择签到地址");
					}else{
						try {
							JSONObject json = new JSONObject();
							// Each record is "lat|lon|locType|address", so index 0 becomes lat, 1
							// lon and 3 the address.
							if(typexuanze == 1){
								// GPS结果的地址段在反解析完成前为空，保留空段
								String[] locationFields	=	dingweiGPS.split("\\|", -1);
								json.putOpt("lon", locationFields[1]);
								json.putOpt("lat", locationFields[0]);
								json.put("imei", szImei);
								json.putOpt("address", locationFields[3]);
							}if(typexuanze == 2){
								String[] locationFields	=	dingweiWIFI.split("\\|");
								json.putOpt("lon", locationFields[1]);
								json.putOpt("lat", locationFields[0]);
								json.put("imei", szImei);
								json.putOpt("address", locationFields[3]);
							}if(typexuanze == 3){
								String[] locationFields	=	dingweiMobile.split("\\|");
								json.putOpt("lon", locationFields[1]);
								json.putOpt("lat", locationFields[0]);
								json.put("imei", szImei);
								json.putOpt("address", locationFields[3]);
							}
							// Type 1 marks a chosen location; the cancel and back-key answers
							// carry type "0" instead.
							json.putOpt("type", 1);
							String lonAndLat = json.toString();
							callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, lonAndLat));
						} catch (JSONException e) {
							LogUtil.error("create baidu locaiton an error", e);
						}
						// The reset runs even when building the JSON failed, in which case no
						// answer is sent.
						typexuanze = 0;
						dlg.dismiss();
						dingweiGPS = "";
						dingweiWIFI = "";
						dingweiMobile = "";
						mLocationClient.stop();
					}
					break;
				case R.id.Min_Dingwei_Button_Quxiao://取消
					// Cancel answers OK rather than ERROR, with zero coordinates, type "0" and a
					// fixed address text, so callers tell it apart by type.
					typexuanze = 0;
					dlg.dismiss();
					mLocationClient.stop();
					dlg.dismiss();
					dingweiGPS = "";
					dingweiWIFI = "";
					dingweiMobile = "";
					String placeholder = "{\"lon\":\"0\",\"type\":\"0\",\"address\":\"陕西省\",\"lat\":\"0\",\"imei\":\""+szImei+"\"}";
					callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, placeholder));
					break;
			}
		}
	};

	/**
	 * When Utils.getKaifa returns true only a warning toast is added; the dialog still opens, and
	 * dingwei then leaves the GPS slot empty.
	 */
	private void alertDialog(){
		if (Utils.getKaifa(activity)){
			BaseActivity.showToastMessage(activity,"系统检测到您已开启“模拟定位”功能，无法使用GPS功能定位。");
		}
		showDingwei();
	}
}

/*
 * Runs the daily attendance check-in screen with four slots: morning start, morning end, afternoon
 * start and afternoon end. On creation it fetches the day's check-ins from the server and shows
 * each slot that is already filled. An empty slot's button opens a full-screen dialog and starts
 * the Baidu location client. The location listener stops the client after a fix and writes the
 * result onto the GPS, WiFi or mobile row, storing the address as a keyed tag and the BDLocation
 * as the view's plain tag; GPS fixes first pass through a reverse-geocode request. Tapping a valid
 * row sets chooseType, and submit posts that row's location for timeType, then fills the matching
 * slot when the server accepts it.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.TimeUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.utils.WinJudgeUtil;
import com.bradatro.oa.R;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到界面
 * 
 */
public class QianDaoActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = QianDaoActivity.class.getSimpleName();

	private View viewBack;// 返回
	private TextView textLoading; // 加载中...

	private LinearLayout linearLayoutMain;// 签到详情UI
	private TextView textDate;// 签到详情UI - 日期
	private RelativeLayout relativeLayout_swsb;// 签到详情UI - 上午[上班]页面
	private TextView textTime_swsb;// 签到详情UI - 上午[上班]页面 - 时间
	private TextView textLocation_swsb;// 签到详情UI - 上午[上班]页面 - 地点
	private ImageView imgCheck_swsb;// 签到详情UI - 上午[上班]页面 - 选中状态
	private Button button_swsb;// 签到详情UI - 上午[上班]页面 - 点击按钮
	private RelativeLayout relativeLayout_swxb;// 签到详情UI - 上午[下班]页面
	private TextView textTime_swxb;// 签到详情UI - 上午[下班]页面 - 时间
	private TextView textLocation_swxb;// 签到详情UI - 上午[下班]页面 - 地点
	private ImageView imgCheck_swxb;// 签到详情UI - 上午[下班]页面 - 选中状态
	private Button button_swxb;// 签到详情UI - 上午[下班]页面 - 点击按钮
	private RelativeLayout relativeLayout_xwsb;// 签到详情UI - 下午[上班]页面
	private TextView textTime_xwsb;// 签到详情UI - 下午[上班]页面 - 时间
	private TextView textLocation_xwsb;// 签到详情UI - 下午[上班]页面 - 地点
	private ImageView imgCheck_xwsb;// 签到详情UI - 下午[上班]页面 - 选中状态
	private Button button_xwsb;// 签到详情UI - 下午[上班]页面 - 点击按钮
	private RelativeLayout relativeLayout_xwxb;// 签到详情UI - 下午[下班]页面
	private TextView textTime_xwxb;// 签到详情UI - 下午[下班]页面 - 时间
	private TextView textLocation_xwxb;// 签到详情UI - 下午[下班]页面 - 地点
	private ImageView imgCheck_xwxb;// 签到详情UI - 下午[下班]页面 - 选中状态
	private Button button_xwxb;// 签到详情UI - 下午[下班]页面 - 点击按钮
	
	/**
	 * The dialog views below are looked up again every time showLocationDialog opens a dialog, so
	 * they always refer to the latest dialog. The location listener and submit read them, and that
	 * only happens after a dialog has been shown.
	 */
	private ImageView Min_Dingwei_Image_GPS;
	private ImageView Min_Dingwei_Image_WIFI;
	private ImageView Min_Dingwei_Image_Mobile;
	private ProgressBar Min_Dingwei_Progress_GPS;
	private ProgressBar Min_Dingwei_Progress_WIFI;
	private ProgressBar Min_Dingwei_Progress_Mobile;
	private Button Min_Dingwei_Button_GPS;
	private Button Min_Dingwei_Button_WIFI;
	private Button Min_Dingwei_Button_Mobile;
	private TextView Min_Dingwei_Text_GPS_tishi;
	private TextView Min_Dingwei_Text_WIFI_tishi;
	private TextView Min_Dingwei_Text_Mobile_tishi;
	private TextView Min_Dingwei_Text_GPS;
	private TextView Min_Dingwei_Text_WIFI;
	private TextView Min_Dingwei_Text_Mobile;
	private View Min_Dingwei_View_03;
	private Button Min_Dingwei_Button_TiJiao;
	private Button Min_Dingwei_Button_Quxiao;
	private RelativeLayout Min_Dingwei_Relative_Mobile;
	private RelativeLayout Min_Dingwei_Relative_GPS;
	private RelativeLayout Min_Dingwei_Relative_WIFI;

	private MyLocationListener locationListener;
	/**
	 * The gcj02 coordinate type chosen here matches the coordtype=gcj02ll that parseLocation sends
	 * to the geocoder, so GPS coordinates are reverse-geocoded in the same system they were
	 * reported in.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private LocationClient mLocationClient;

	/** 当前打开的定位对话框 */
	private AlertDialog dlg;
	/**
	 * Set from WinJudgeUtil.getAPNType when a dialog opens: -1 means no network, 1 is WiFi, and 2
	 * or 3 is mobile. The listener reads it to decide whether a network fix goes to the WiFi row
	 * or the mobile row.
	 */
	private int networkType = -1; // 当前网络(WIFI , Mobile)
	/**
	 * Holds -1 for no selection, 1 for GPS, 2 for WiFi and 3 for mobile. startLocation and the
	 * dialog's back-key handler reset it to -1, and submit refuses to send while it is -1.
	 */
	private int chooseType = -1; // 选择签到地址类型(GPS , WIFI , Mobile)
	/**
	 * Slot number 1 to 4, set by onClick through showLocationDialog and passed to siginIn. It
	 * decides which JSON keys are sent and which row setSiginSucess fills.
	 */
	private int timeType = -1; // 上午上班-上午下班-下午上班-下午下班

	/**
	 * The order matters. Views must be found before initDataAndEvent attaches listeners and writes
	 * the date. The location client must exist before any slot button can open a dialog.
	 * getSiginInfo runs last because its callback writes into the views found above.
	 */
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qiandao);
		initComponent();
		initDataAndEvent();
		initLocationClient();
		getSiginInfo();
	}

	// -------------------------------------------- init start
	// ---------------------------------------------------

	private void initComponent() {
		// Looks up only the main layout's views. The dialog's views live in a separate window and
		// are bound in showLocationDialog.
		viewBack = findViewById(R.id.view_back);
		textLoading = (TextView) findViewById(R.id.text_Loading);
		linearLayoutMain = (LinearLayout) findViewById(R.id.linearlayout_main);
		textDate = (TextView) findViewById(R.id.text_date);
		relativeLayout_swsb = (RelativeLayout) findViewById(R.id.relativeLayout_swsb);
		textTime_swsb = (TextView) findViewById(R.id.text_time_swsb);
		textLocation_swsb = (TextView) findViewById(R.id.text_location_swsb);
		imgCheck_swsb = (ImageView) findViewById(R.id.img_check_swsb);
		button_swsb = (Button) findViewById(R.id.button_swsb);
		relativeLayout_swxb = (RelativeLayout) findViewById(R.id.relativeLayout_swxb);
		textTime_swxb = (TextView) findViewById(R.id.text_time_swxb);
		textLocation_swxb = (TextView) findViewById(R.id.text_location_swxb);
		imgCheck_swxb = (ImageView) findViewById(R.id.img_check_swxb);
		button_swxb = (Button) findViewById(R.id.button_swxb);
		relativeLayout_xwsb = (RelativeLayout) findViewById(R.id.relativeLayout_xwsb);
		textTime_xwsb = (TextView) findViewById(R.id.text_time_xwsb);
		textLocation_xwsb = (TextView) findViewById(R.id.text_location_xwsb);
		imgCheck_xwsb = (ImageView) findViewById(R.id.img_check_xwsb);
		button_xwsb = (Button) findViewById(R.id.button_xwsb);
		relativeLayout_xwxb = (RelativeLayout) findViewById(R.id.relativeLayout_xwxb);
		textTime_xwxb = (TextView) findViewById(R.id.text_time_xwxb);
		textLocation_xwxb = (TextView) findViewById(R.id.text_location_xwxb);
		imgCheck_xwxb = (ImageView) findViewById(R.id.img_check_xwxb);
		button_xwxb = (Button) findViewById(R.id.button_xwxb);
	}

	@SuppressLint("SimpleDateFormat")
	private void initDataAndEvent() {

		// mActivity is assigned before any click can occur; showLocationDialog and every HTTP
		// callback use it as their context.
		mActivity = this;

		viewBack.setOnClickListener(this);
		button_swsb.setOnClickListener(this);
		button_swxb.setOnClickListener(this);
		button_xwsb.setOnClickListener(this);
		button_xwxb.setOnClickListener(this);

		// 星期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
		// The date is formatted with the pattern "yyyy年MM月dd" and handed to TimeUtil.getWeek. Its
		// result follows "星期" after TimeUtil.getTime() in the header.
		String weekDate = sdf.format(new Date());
		String dateTime = TimeUtil.getTime() + " 星期"
				+ TimeUtil.getWeek(weekDate);
		textDate.setText(dateTime);
	}

	// -------------------------------------------- logic start
	// ---------------------------------------------------

	@Override
	public void onClick(View v) {
		// The four slot buttons map to timeType 1 to 4 in the order morning start, morning end,
		// afternoon start, afternoon end. siginIn and setSiginSucess use the same numbering.
		switch (v.getId()) {
		case R.id.view_back:
			finish();
			break;
		case R.id.button_swsb:
			showLocationDialog(1); // 打开定位
			break;
		case R.id.button_swxb:
			showLocationDialog(2);
			break;
		case R.id.button_xwsb:
			showLocationDialog(3);
			break;
		case R.id.button_xwxb:
			showLocationDialog(4);
			break;
		}
	}

	// -------------------------------------------- logic start
	// ---------------------------------------------------

	/**
	 * 初始化定位
	 */
	private void initLocationClient() {
		// Only configures the client and registers the listener. Locating starts in startLocation
		// each time a dialog opens.
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		initLocation();
		locationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(locationListener); // 注册监听函数
	}

	/**
	 * 初始化定位对话框
	 * 
	 * @param type
	 *            [上午上班-上午下班-下午上班-下午下班]
	 */
	private void showLocationDialog(int type) {

		// timeType is updated even when the network check fails. With -1 only a toast appears and
		// no dialog is created or location started.
		int typeAPN = WinJudgeUtil.getAPNType(mActivity); // 判断当前的网络类型
		timeType = type;
		networkType = typeAPN;

		if (typeAPN == -1) {
			showToastMessage("当前网络不可用");
		} else {

			// When this activity is hosted inside a parent activity, the dialog is built on the
			// parent's context; otherwise it is built on this activity.
			if (mActivity.getParent() != null) {
				dlg = new AlertDialog.Builder(mActivity.getParent()).create();
			} else {
				dlg = new AlertDialog.Builder(mActivity).create();
			}

			// The custom layout is put on the dialog's window after show(), and every later lookup
			// is made through that window.
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.main_dingwei_view);

			Min_Dingwei_Relative_GPS = (RelativeLayout) window
					.findViewById(R.id.Min_Dingwei_Relative_GPS);
			Min_Dingwei_Image_GPS = (ImageView) window
					.findViewById(R.id.Min_Dingwei_Image_GPS);
			Min_Dingwei_Text_GPS_tishi = (TextView) window
					.findViewById(R.id.Min_Dingwei_Text_GPS_tishi);
			Min_Dingwei_Progress_GPS = (ProgressBar) window
					.findViewById(R.id.Min_Dingwei_Progress_GPS);
			Min_Dingwei_Text_GPS = (TextView) window
					.findViewById(R.id.Min_Dingwei_Text_GPS);
			Min_Dingwei_Button_GPS = (Button) window
					.findViewById(R.id.Min_Dingwei_Button_GPS);

			Min_Dingwei_Relative_WIFI = (RelativeLayout) window
					.findViewById(R.id.Min_Dingwei_Relative_WIFI);
			Min_Dingwei_Image_WIFI = (ImageView) window
					.findViewById(R.id.Min_Dingwei_Image_WIFI);
			Min_Dingwei_Text_WIFI_tishi = (TextView) window
					.findViewById(R.id.Min_Dingwei_Text_WIFI_tishi);
			Min_Dingwei_Progress_WIFI = (ProgressBar) window
					.findViewById(R.id.Min_Dingwei_Progress_WIFI);
			Min_Dingwei_Text_WIFI = (TextView) window
					.findViewById(R.id.Min_Dingwei_Text_WIFI);
			Min_Dingwei_Button_WIFI = (Button) window
					.findViewById(R.id.Min_Dingwei_Button_WIFI);

			Min_Dingwei_Relative_Mobile = (RelativeLayout) window
					.findViewById(R.id.Min_Dingwei_Relative_Mobile);
			Min_Dingwei_Image_Mobile = (ImageView) window
					.findViewById(R.id.Min_Dingwei_Image_Mobile);
			Min_Dingwei_Text_Mobile_tishi = (TextView) window
					.findViewById(R.id.Min_Dingwei_Text_Mobile_tishi);
			Min_Dingwei_Progress_Mobile = (ProgressBar) window
					.findViewById(R.id.Min_Dingwei_Progress_Mobile);
			Min_Dingwei_Text_Mobile = (TextView) window
					.findViewById(R.id.Min_Dingwei_Text_Mobile);
			Min_Dingwei_Button_Mobile = (Button) window
					.findViewById(R.id.Min_Dingwei_Button_Mobile);

			Min_Dingwei_View_03 = window.findViewById(R.id.Min_Dingwei_View_03);

			Min_Dingwei_Button_TiJiao = (Button) window
					.findViewById(R.id.Min_Dingwei_Button_TiJiao);
			Min_Dingwei_Button_Quxiao = (Button) window
					.findViewById(R.id.Min_Dingwei_Button_Quxiao);

			LinearLayout min_Dingwei_Lin_GPS = (LinearLayout) window
					.findViewById(R.id.Min_Dingwei_Lin_GPS);
			LinearLayout min_Dingwei_Lin_WIFi = (LinearLayout) window
					.findViewById(R.id.Min_Dingwei_Lin_WIFI);
			LinearLayout min_Dingwei_Lin_Mobile = (LinearLayout) window
					.findViewById(R.id.Min_Dingwei_Lin_Mobile);

			// Left padding is given in raw pixels (20), not density-scaled units.
			min_Dingwei_Lin_GPS.setPadding(20, 0, 0, 0);
			min_Dingwei_Lin_WIFi.setPadding(20, 0, 0, 0);
			min_Dingwei_Lin_Mobile.setPadding(20, 0, 0, 0);

			Min_Dingwei_Text_GPS_tishi.setPadding(20, 0, 0, 0);
			Min_Dingwei_Text_WIFI_tishi.setPadding(20, 0, 0, 0);
			Min_Dingwei_Text_Mobile_tishi.setPadding(20, 0, 0, 0);

			// On WiFi the WiFi settings button is hidden because WiFi is already on. The mobile
			// row and the View_03 view are hidden, so only the GPS and WiFi rows remain.
			if (typeAPN == 1) { // 当前为WIFI
				Min_Dingwei_Button_WIFI.setVisibility(View.GONE);
				Min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
				Min_Dingwei_View_03.setVisibility(View.GONE);
			}
			// On mobile data the WiFi row stops its spinner and shows a prompt to enable WiFi
			// instead of waiting for a result. The mobile settings button is hidden.
			if (typeAPN == 2 || typeAPN == 3) { // 当前为2G3G

				Min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
				Min_Dingwei_Text_WIFI.setText("请在系统设置中开启WiFi并检查连接");
				Min_Dingwei_Text_WIFI.setPadding(20, 0, 0, 0);

				Min_Dingwei_Button_Mobile.setVisibility(View.GONE);
			}

			// With GPS off the spinner is replaced by a prompt and the settings button stays
			// visible. With GPS on the button is hidden and the spinner keeps running until
			// parseLocation reports a result.
			if (!WinJudgeUtil.isGpsEnable(mActivity)) {
				Min_Dingwei_Progress_GPS.setVisibility(View.GONE);
				Min_Dingwei_Text_GPS.setText("请在系统设置中开启GPS并检查连接");
				Min_Dingwei_Text_GPS.setPadding(20, 0, 0, 0);
			} else {
				Min_Dingwei_Button_GPS.setVisibility(View.GONE);
			}

			// Starting the client also clears chooseType, so each newly opened dialog needs a
			// fresh selection before submit will send anything.
			startLocation();

			Min_Dingwei_Button_GPS.setOnClickListener(onClickListener);
			Min_Dingwei_Button_WIFI.setOnClickListener(onClickListener);

			Min_Dingwei_Relative_GPS.setOnClickListener(onClickListener);
			Min_Dingwei_Relative_WIFI.setOnClickListener(onClickListener);
			Min_Dingwei_Relative_Mobile.setOnClickListener(onClickListener);

			Min_Dingwei_Button_TiJiao.setOnClickListener(onClickListener);
			Min_Dingwei_Button_Quxiao.setOnClickListener(onClickListener);

			// The dialog window is stretched to the full display size in pixels after it has been
			// shown.
			WindowManager manager = mActivity.getWindowManager();
			Display display = manager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			dlg.getWindow().setLayout(width, height);
			dlg.setCancelable(true);
			// The back key dismisses the dialog, clears the selection and stops the client if it
			// is running. Returning true consumes the key so the dialog's own cancel handling does
			// not run as well.
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean back = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: // 监听后退键
						dlg.dismiss();
						chooseType = -1;
						if (mLocationClient.isStarted()) {
							mLocationClient.stop();
						}
						back = true;
						break;
					}
					return back;
				}
			});
		}
	}

	/**
	 * A row can be selected only when its text view carries an address under its own id key. The
	 * GPS row also needs a BDLocation plain tag with a non-empty address. A valid selection marks
	 * exactly one radio image as checked and records the source in chooseType.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.Min_Dingwei_Relative_GPS:
				String addressGPS = (String) Min_Dingwei_Text_GPS
						.getTag(R.id.Min_Dingwei_Text_GPS);
				BDLocation location = (BDLocation) Min_Dingwei_Text_GPS
						.getTag();
				if (TextUtils.isEmpty(addressGPS) || location == null
						|| TextUtils.isEmpty(location.getAddrStr())) {
					showToastMessage(mActivity, "地址无效无法选择");
				} else {
					Min_Dingwei_Image_GPS
							.setImageResource(R.drawable.check_theradio_true);
					Min_Dingwei_Image_Mobile
							.setImageResource(R.drawable.check_theradio_false);
					Min_Dingwei_Image_WIFI
							.setImageResource(R.drawable.check_theradio_false);
					chooseType = 1;
				}
				break;
			// Stops locating, opens the system location settings and closes the dialog. The user
			// must press the slot button again to restart locating with the new setting.
			case R.id.Min_Dingwei_Button_GPS:
				mLocationClient.stop();
				Intent gpsIntent = new Intent();
				gpsIntent
						.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(gpsIntent);
				dlg.dismiss();
				break;
			case R.id.Min_Dingwei_Relative_WIFI:
				String addressWIFI = (String) Min_Dingwei_Text_WIFI
						.getTag(R.id.Min_Dingwei_Text_WIFI);
				if (TextUtils.isEmpty(addressWIFI)) {
					showToastMessage(mActivity, "地址无效无法选择");
				} else {
					Min_Dingwei_Image_GPS
							.setImageResource(R.drawable.check_theradio_false);
					Min_Dingwei_Image_WIFI
							.setImageResource(R.drawable.check_theradio_true);
					Min_Dingwei_Image_Mobile
							.setImageResource(R.drawable.check_theradio_false);
					chooseType = 2;
				}
				break;
			// Same flow as the GPS button, but it opens the system WiFi settings.
			case R.id.Min_Dingwei_Button_WIFI:
				mLocationClient.stop();
				Intent wifiIntent = new Intent();
				wifiIntent
						.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiIntent);
				dlg.dismiss();
				break;
			case R.id.Min_Dingwei_Relative_Mobile:
				String addressMobile = (String) Min_Dingwei_Text_Mobile
						.getTag(R.id.Min_Dingwei_Text_Mobile);
				if (TextUtils.isEmpty(addressMobile)) {
					showToastMessage(mActivity, "地址无效无法选择");
				} else {
					Min_Dingwei_Image_GPS
							.setImageResource(R.drawable.check_theradio_false);
					Min_Dingwei_Image_WIFI
							.setImageResource(R.drawable.check_theradio_false);
					Min_Dingwei_Image_Mobile
							.setImageResource(R.drawable.check_theradio_true);
					chooseType = 3;
				}
				break;
			case R.id.Min_Dingwei_Button_TiJiao:
				submit();
				break;
			// Cancelling leaves chooseType as it was; startLocation resets it the next time a
			// dialog opens.
			case R.id.Min_Dingwei_Button_Quxiao:
				dlg.dismiss();
				mLocationClient.stop();
				break;

			default:
				break;
			}
		}
	};

	private void startLocation() {
		mLocationClient.start();
		// The reset happens on every start, so a selection made before the previous location
		// attempt can never carry over.
		chooseType = -1; // 还原已选择类型
	}

	/**
	 * 提交数据
	 */
	private void submit() {
		// These defaults are replaced whenever chooseType is 1, 2 or 3.
		String address = "";
		double latitude = 0;
		double longtitude = 0;

		if (chooseType == -1) {
			showToastMessage("请选择签到地址");
		} else {
			// Each source reads the BDLocation that the listener or parseLocation stored as the
			// plain tag of that row's text view.
			if (chooseType == 1) {
				BDLocation location = (BDLocation) Min_Dingwei_Text_GPS.getTag();
				latitude = location.getLatitude();
				longtitude = location.getLongitude();
				address = location.getAddrStr();
			} else if (chooseType == 2) {
				BDLocation location = (BDLocation) Min_Dingwei_Text_WIFI.getTag();
				latitude = location.getLatitude();
				longtitude = location.getLongitude();
				address = location.getAddrStr();
			} else if (chooseType == 3) {
				BDLocation location = (BDLocation) Min_Dingwei_Text_Mobile.getTag();
				latitude = location.getLatitude();
				longtitude = location.getLongitude();
				address = location.getAddrStr();
			}
			dlg.dismiss();

			// Drops a leading two-character country prefix, so "中国广东省…" is sent and shown as
			// "广东省…".
			if (address.startsWith("中国")) {
				address = address.substring(2);
			}

			// timeType still holds the slot chosen when this dialog was opened, so the check-in
			// goes to that slot.
			siginIn(timeType, address, latitude, longtitude);
		}
	}

	/**
	 * 初始化LocationClientOption类
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的定位结果坐标系
		// A 1000 ms scan span asks for a fix every second. The listener stops the client on the
		// first result, so each start yields one fix.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔(毫秒)
		// Asking for address information is what lets network fixes carry getAddrStr, which the
		// listener shows directly in the WiFi or mobile row.
		option.setIsNeedAddress(true);// 设置需要地址信息
		mLocationClient.setLocOption(option);
	}

	// ==================================请求上午上班-上午下班-下午上班-下午下班信息
	// start=================================================//
	private void getSiginInfo() {

		// Without a network only a toast appears, and the loading text stays on screen.
		if (!Utils.haveInternet(this)) { // 是否有网络
			BaseActivity.showToastMessage(this,
					getString(R.string.networ_anomalies));
		} else {

			BaseActivity.showProgressDialog(this, "数据加载中...");
			// The request puts a JSON object holding only the token into the p query parameter,
			// URL-encoded as UTF-8. For example, {"token":"abc"} becomes
			// %7B%22token%22%3A%22abc%22%7D.
			String releaseURL = Config.URL_API_SERVER + "/mid/api/GetSignInInfo?p=";
			String httpGetURL;

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.putOpt("token",
						PreferenceUtils.getUser().getToken());
				String jsonParam = jsonObject.toString();
				Utils.print("loginURL===" + releaseURL);
				httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// An empty result shows a network toast. A ret of "0" shows the server's msg and a
			// failure text. Any other ret reveals the main layout and parses the slots. Any
			// exception, including a time ParseException from parseSignInInfo, shows the
			// format-error text.
			HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
				@Override
				public void responseListener(String result) {
					System.out.println("签到 result:--->" + result);
					hideProgressDialog();
					if (Utils.isEmpty(result)) {
						BaseActivity.showToastMessage(mActivity,
								getString(R.string.networ_anomalies));
					} else {
						try {
							JSONObject json = new JSONObject(result);
							if ("0".equals(json.getString("ret"))) { // 信息加载失败
								Toast.makeText(mActivity, json.getString("msg"),
										Toast.LENGTH_LONG).show();
								textLoading.setText("数据加载失败!");
							} else { // 信息加载成功
								// The main layout is made visible before parsing, so slots parsed
								// before an exception stay displayed.
								textLoading.setVisibility(View.GONE);
								linearLayoutMain.setVisibility(View.VISIBLE);
								parseSignInInfo(json); // 解析数据
							}
						} catch (Exception e) {
							e.printStackTrace();
							textLoading.setText("服务器返回数据格式有误!");
							BaseActivity.showToastMessage(mActivity,
									"服务器返回数据格式有误!");
						}
					}
				}
			}, true);
		}
	}

	/**
	 * 解析从服务器获取到的数据
	 */
	@SuppressLint("SimpleDateFormat")
	private void parseSignInInfo(JSONObject jsonObject) throws JSONException,
			ParseException {

		// Each of the four time keys is read with getString, so a missing key throws and falls
		// into the caller's catch. An empty time leaves that slot hidden with its button
		// available. A non-empty time is parsed as yyyy-MM-dd HH:mm:ss and shown as HH:mm, so a
		// time part of 08:31:05 displays as 08:31. The location key is read only when the time is
		// present.
		String serverTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		String time;
		String address;

		// 上午上班信息设置到UI
		serverTime = jsonObject.getString("AMStartTime");
		if (!TextUtils.isEmpty(serverTime)) {
			time = sdf2.format(sdf.parse(serverTime));
			relativeLayout_swsb.setVisibility(View.VISIBLE);
			button_swsb.setVisibility(View.GONE);
			textTime_swsb.setText(time);
			address = jsonObject.getString("AMStartLocation");
			textLocation_swsb.setText(address);
		}
		// 上午下班信息设置到UI
		serverTime = jsonObject.getString("AMEndTime");
		if (!TextUtils.isEmpty(serverTime)) {
			time = sdf2.format(sdf.parse(serverTime));
			relativeLayout_swxb.setVisibility(View.VISIBLE);
			button_swxb.setVisibility(View.GONE);
			textTime_swxb.setText(time);
			address = jsonObject.getString("AMEndLocation");
			textLocation_swxb.setText(address);
		}
		// 下午上班信息设置到UI
		serverTime = jsonObject.getString("PMStartTime");
		if (!TextUtils.isEmpty(serverTime)) {
			time = sdf2.format(sdf.parse(serverTime));
			relativeLayout_xwsb.setVisibility(View.VISIBLE);
			button_xwsb.setVisibility(View.GONE);
			textTime_xwsb.setText(time);
			address = jsonObject.getString("PMStartLocation");
			textLocation_xwsb.setText(address);
		}
		// 下午下班信息设置到UI
		serverTime = jsonObject.getString("PMEndTime");
		if (!TextUtils.isEmpty(serverTime)) {
			time = sdf2.format(sdf.parse(serverTime));
			relativeLayout_xwxb.setVisibility(View.VISIBLE);
			button_xwxb.setVisibility(View.GONE);
			textTime_xwxb.setText(time);
			address = jsonObject.getString("PMEndLocation");
			textLocation_xwxb.setText(address);
		}

	}

	// ==================================请求上午上班-上午下班-下午上班-下午下班信息
	// end==================================================//

	// ==================================发送上午上班-上午下班-下午上班-下午下班信息
	// start=================================================//
	@SuppressLint("SimpleDateFormat")
	private void siginIn(int type, final String address, double latitude, double longtitude) {

		// Stays empty unless type is 1 to 4. It is copied into a final variable below so the
		// response callback can show the same time that was sent.
		String timeSiginTime = ""; // 定位时间

		if (!Utils.haveInternet(this)) { // 是否有网络
			BaseActivity.showToastMessage(this,
					getString(R.string.networ_anomalies));
		} else {

			BaseActivity.showProgressDialog(this, "数据加载中...");
			String httpPostURL = Config.URL_API_SERVER + "/mid/api/InsertSignIn";

			// The server receives a single form field p whose value is the whole JSON object as
			// text.
			Map<String, String> map = new HashMap<String, String>();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("token", PreferenceUtils.getUser().getToken());
				jsonObject.put("UserId", PreferenceUtils.getUser().getId());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// TheDate and the slot time both come from the device clock at the moment of
				// submission.
				jsonObject.put("TheDate", sdf.format(new Date()));

				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				// 上午-上班
				if (type == 1) {
					timeSiginTime = sdf1.format(new Date());
					jsonObject.put("AMStartTime", timeSiginTime);
					jsonObject.put("AMStartLocation", address);
					jsonObject.put("AMStartLatitude", latitude);
					jsonObject.put("AMStartLongitude", longtitude);
				}
				// 上午-下班
				else if (type == 2) {
					timeSiginTime = sdf1.format(new Date());
					jsonObject.put("AMEndTime", timeSiginTime);
					jsonObject.put("AMEndLocation", address);
					jsonObject.put("AMEndLatitude", latitude);
					jsonObject.put("AMEndLongitude", longtitude);
				}
				// 下午-上班
				else if (type == 3) {
					timeSiginTime = sdf1.format(new Date());
					jsonObject.put("PMStartTime", timeSiginTime);
					jsonObject.put("PMStartLocation", address);
					jsonObject.put("PMStartLaitude", latitude);
					jsonObject.put("PMStartLongitude", longtitude);
				}
				// 下午-下班
				else if (type == 4) {
					timeSiginTime = sdf1.format(new Date());
					jsonObject.put("PMEndTime", timeSiginTime);
					jsonObject.put("PMEndLocation", address);
					jsonObject.put("PMEndLaitude", latitude);
					jsonObject.put("PMEndLongitude", longtitude);
				}

				map.put("p", jsonObject.toString());
				System.out.println("url:--->" + httpPostURL);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// The anonymous listener can only capture final locals. timeSiginTime is reassigned
			// above, so both values are copied into finals.
			final int index = type;
			final String timeSiginTime2 = timeSiginTime;

			HttpUtil.post(this, httpPostURL, map, new HttpUtil.ResponseListener() {
				@Override
				public void responseListener(String result) {
					System.out.println("发送签到 result:--->" + result);
					hideProgressDialog();
					if (Utils.isEmpty(result)) {
						BaseActivity.showToastMessage(mActivity,
								getString(R.string.networ_anomalies));
					} else {
						try {
							JSONObject json = new JSONObject(result);
							if ("0".equals(json.getString("ret"))) { // 信息发送失败
								Toast.makeText(mActivity, json.getString("msg"),
										Toast.LENGTH_LONG).show();
							} else { // 信息发送成功
								// The slot is filled with the device time and address that were
								// sent, not with anything from the response.
								setSiginSucess(index, address, timeSiginTime2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							BaseActivity.showToastMessage(mActivity,
									"服务器返回数据格式有误!");
						}
					}
				}
			}, true);
		}
	}

	/**
	 * 设置签到成功时的UI显示
	 */
	@SuppressLint("SimpleDateFormat")
	private void setSiginSucess(int index, String address, String time) {

		// Turns the "yyyy-MM-dd HH:mm" string built in siginIn back into HH:mm. If parsing fails,
		// timeStr stays empty, and the slot still becomes visible with a blank time. Each index 1
		// to 4 fills the same row that parseSignInInfo fills for that slot.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		String timeStr = "";

		if (index == 1) {
			relativeLayout_swsb.setVisibility(View.VISIBLE);
			button_swsb.setVisibility(View.GONE);
			try {
				timeStr = sdf2.format(sdf.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			textTime_swsb.setText(timeStr);
			textLocation_swsb.setText(address);
		} else if (index == 2) {
			relativeLayout_swxb.setVisibility(View.VISIBLE);
			button_swxb.setVisibility(View.GONE);
			try {
				timeStr = sdf2.format(sdf.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			textTime_swxb.setText(timeStr);
			textLocation_swxb.setText(address);
		} else if (index == 3) {
			relativeLayout_xwsb.setVisibility(View.VISIBLE);
			button_xwsb.setVisibility(View.GONE);
			try {
				timeStr = sdf2.format(sdf.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			textTime_xwsb.setText(timeStr);
			textLocation_xwsb.setText(address);
		} else if (index == 4) {
			relativeLayout_xwxb.setVisibility(View.VISIBLE);
			button_xwxb.setVisibility(View.GONE);
			try {
				timeStr = sdf2.format(sdf.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			textTime_xwxb.setText(timeStr);
			textLocation_xwxb.setText(address);
		}
	}

	// ==================================发送上午上班-上午下班-下午上班-下午下班信息
	// end====================================================//

	/**
	 * 经纬度反解析成地址
	 */
	private void parseLocation(final BDLocation location) {
		// Reverse-geocodes a GPS fix through the Baidu geocoder web API, passing gcj02ll
		// coordinates to match the client's coordinate type. pois=0 requests the address without
		// surrounding points of interest.
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		String httpGetURL = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=YOUR_BAIDU_AK&sn=&coordtype=gcj02ll&location="+ lat + "," + lon + "&pois=0";
		Utils.print("GPS坐标反解析===" + httpGetURL);
		HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
			@Override
			public void responseListener(String result) {

				System.out.println("GPS坐标反解析结果==" + result);

				hideProgressDialog();
				if (!Utils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// The nested result object is built before status is checked. If result is
						// absent, optString yields an empty string, the JSONObject constructor
						// throws, and the catch branch shows the failure text.
						JSONObject resultJson = new JSONObject(
								json.optString("result"));
						int ret = json.optInt("status"); // 返回码, status =
															// 0
															// 正常获取到数据;
															// status !=
															// 0 未获取到数据
						if (ret == 0) {
							// The formatted address is written into the BDLocation as well as both
							// tags. This is what lets the GPS row pass its address check and lets
							// submit read the address.
							String address = resultJson.getString("formatted_address");
							Min_Dingwei_Text_GPS.setText(address);
							Min_Dingwei_Progress_GPS.setVisibility(View.GONE);
							location.setAddrStr(address);
							Min_Dingwei_Text_GPS.setTag(
									R.id.Min_Dingwei_Text_GPS, address);
							Min_Dingwei_Text_GPS.setTag(location);
							// The WiFi and mobile address tags are cleared, so after a GPS result
							// only the GPS row can be selected.
							Min_Dingwei_Text_WIFI.setTag(
									R.id.Min_Dingwei_Text_WIFI, null);
							Min_Dingwei_Text_Mobile.setTag(
									R.id.Min_Dingwei_Text_Mobile, null);
						} else { // 未解析出地址,手动重新定位
							Min_Dingwei_Text_GPS.setText("定位失败，请换个位置重新定位");
							Min_Dingwei_Progress_GPS.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Min_Dingwei_Text_GPS.setText("定位失败，请换个位置重新定位");
						Min_Dingwei_Progress_GPS.setVisibility(View.GONE);
					}
				} else {
					// When the response is empty only a toast is shown, and the GPS spinner keeps
					// running.
					Toast.makeText(QianDaoActivity.this, "GPS坐标解析失败,请重新点击",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, false);
	}

	/**
	 * 实现实位回调监听
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				System.out.println("add is null");
			else {
				double latitude = location.getLatitude();
				location.getLongitude();
				mLocationClient.stop();
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					System.out.println("addlatitude:--->" + latitude);
					parseLocation(location);
					// These tags are cleared at once, before parseLocation's asynchronous reply
					// fills the GPS row.
					Min_Dingwei_Text_WIFI.setTag(R.id.Min_Dingwei_Text_WIFI,
							null);
					Min_Dingwei_Text_Mobile.setTag(
							R.id.Min_Dingwei_Text_Mobile, null);
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

					String address = location.getAddrStr();
					System.out.println("address:--->" + address);

					// The networkType recorded when the dialog opened picks the row, so a network
					// fix is shown only in the row that dialog left visible for the current
					// connection.
					if (networkType == 1) { // WIFI
						Min_Dingwei_Text_WIFI.setText(address);
						Min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
						Min_Dingwei_Text_WIFI.setTag(
								R.id.Min_Dingwei_Text_WIFI, address);
						// The plain tag carries the full BDLocation, which submit reads when
						// chooseType is 2. The keyed tag carries only the address that the row's
						// click check tests.
						Min_Dingwei_Text_WIFI.setTag(location);
						Min_Dingwei_Text_GPS.setTag(R.id.Min_Dingwei_Text_GPS,
								null);
						Min_Dingwei_Text_Mobile.setTag(
								R.id.Min_Dingwei_Text_Mobile, null);
					} else if (networkType == 2 || networkType == 3) { // 3G2G
						Min_Dingwei_Text_Mobile.setText(address);
						Min_Dingwei_Progress_Mobile.setVisibility(View.GONE);
						Min_Dingwei_Text_Mobile.setTag(
								R.id.Min_Dingwei_Text_Mobile, address);
						// Mirrors the WiFi branch for mobile data. The location is stored for
						// chooseType 3 and the other two rows' address tags are cleared, so only
						// this row can be selected.
						Min_Dingwei_Text_Mobile.setTag(location);
						Min_Dingwei_Text_WIFI.setTag(R.id.Min_Dingwei_Text_WIFI,
								null);
						Min_Dingwei_Text_GPS.setTag(R.id.Min_Dingwei_Text_GPS,
								null);
					}
				} else {
					System.out.println("add type:--->" + location.getLocType());
				}

			}
		}
	}
}

/*
 * Loads app settings from the config.properties asset into static fields that other code reads:
 * versions, endpoint URLs and cache subdirectory paths. init must run before those fields are
 * used. PATH_SYSTEM_CACHE must be set before init, because the temp and data paths are built from
 * it. A server URL saved in preferences takes the place of the one in the file.
 */
package com.bradatro.eforp.service;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.eforp.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
	
	public static String URL_API_SERVER;
	
	// API Version
	public static String API_VERSION;
	// App Version
	public static String APP_VERSION;
	
	
	public static String URL_GET_LOGIN_BG;
	public static String URL_LOGIN;
	public static String URL_GET_MENUS;
	public static String URL_GET_MENU_BG;
	public static String URL_GET_MESSAGE_INFO;
	public static String URL_GET_RELEASE;
	public static String URL_UPDATA_PSD;

	public static final String IMAGE_BG_LOGIN = "bg_login";
	public static final String IMAGE_BG_MENU = "bg_menu";
	public static final String IMAGE_ICON_MENU_NORMAL = "icon_menu_normal";
	public static final String IMAGE_ICON_MENU_SELECTED = "icon_menu_selected";

	// 系统缓存目录 realpath
	public static String PATH_SYSTEM_CACHE;
	
	public static final int HTTP_REQUEST_OK = 1;
	public static final int HTTP_REQUEST_FAIL = 0;

	// 参数
	public static final int TIME_OUT = 20 * 1000;
	public static Properties props;
	
	// 请求及响应代码
	public static final int REQUEST_CODE_BASE = 0;
	public static final int RESULT_CODE_BASE = 0;
	public static final int REQUEST_CODE_LOGIN_CAPTURE = REQUEST_CODE_BASE + 1;
	
	public static String PATH_TEMP;
	public static String PATH_DATA;
	
	/**
	 * 装载配置文件
	 */
	public static void init(Context context) throws IOException {

		// A missing asset throws IOException to the caller.
		InputStream inStream = context.getAssets().open("config.properties");
		props = new Properties();
		props.load(inStream);
		inStream.close();

		// Each key read here must exist in the file; for a missing key getProperty returns null,
		// and trim then throws NullPointerException.
		API_VERSION = props.getProperty("api_version").trim();
		APP_VERSION = props.getProperty("app_version").trim();
		
		PreferenceUtils.setTY(false);
		URL_API_SERVER = PreferenceUtils.getServerURL();
		// The file's server URL is used only when no URL is saved in preferences or the saved one
		// is empty.
		if (TextUtils.isEmpty(URL_API_SERVER)) {
			URL_API_SERVER = props.getProperty("url_api_server").trim();
		}
		
		URL_GET_LOGIN_BG = props.getProperty("url_get_login_bg").trim();
		URL_LOGIN = props.getProperty("url_login").trim();
		URL_GET_MENUS = props.getProperty("url_get_menus").trim();
		URL_GET_MENU_BG = props.getProperty("url_get_menu_bg").trim();
		URL_GET_MESSAGE_INFO = props.getProperty("url_get_messageinfo").trim();
		URL_GET_RELEASE = props.getProperty("url_get_relese").trim();
		URL_UPDATA_PSD = props.getProperty("url_updata_psd").trim();

		// With PATH_SYSTEM_CACHE still null this becomes "null/temp/", a relative directory.
		PATH_TEMP = PATH_SYSTEM_CACHE + "/temp/";
		File tempDir = new File(PATH_TEMP);
		tempDir.mkdirs();
		PATH_DATA = PATH_SYSTEM_CACHE + "/data/";
		File dataDir = new File(PATH_DATA);
		dataDir.mkdirs();
	}
}

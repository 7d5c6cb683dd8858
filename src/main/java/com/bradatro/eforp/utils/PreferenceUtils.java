/*
 * Stores login, server and app settings in one private SharedPreferences file, "eforp_prefs",
 * reached through Eforp.context, which must be non-null before any call. Every setter commits
 * synchronously. The stored "bool_ty" flag switches modes: while it is set, setUser leaves the
 * saved name, password and id alone, and the server URL is read and written under "base_ty"
 * instead of "base_url".
 */
package com.bradatro.eforp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.system.Eforp;

/**
 * 存储一些需要全局变量
 * 
 */
public class PreferenceUtils {

	public static void setMenusver(String menusver, String menus_url) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE).edit();
		editor.putString("menusver", menusver);
		editor.putString("menusver_url", menus_url);
		// commit writes to disk before returning; its success result is ignored.
		editor.commit();
	}

	public static String getMenusver() {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		return prefs.getString("menusver", null);
	}

	public static String getMenusver_Url() {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		return prefs.getString("menusver_url", null);
	}

	/** 保存用户(user)到SharedPreference */
	public static void setUser(User user) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE).edit();
		// In ty mode only the token and remember flag change, so the name, password and id saved
		// earlier survive.
		if (!getTY()) {
			editor.putString("user_name", user.getUserName());
			// 只有记住密码时才保存密码
			editor.putString("password", user.isRemeberPassword() ? user.getPassword() : null);
			editor.putInt("id", user.getId());
		}
		editor.putString("token", user.getToken());
		editor.putBoolean("remeber_password", user.isRemeberPassword());
		editor.commit();
	}

	/** 获取SharedPreference保存的用户(user) */
	public static User getUser() {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		// Never returns null: absent keys give the setters null strings, id 0 and false.
		User user = new User();
		user.setUserName(prefs.getString("user_name", null)); // 用户名
		user.setPassword(prefs.getString("password", null)); // 密码
		user.setId(prefs.getInt("id", 0)); // ID
		user.setToken(prefs.getString("token", null)); // token
		user.setRemeberPassword(prefs.getBoolean("remeber_password", false)); // 是否记住密码
		return user;
	}

	public static void setTY(boolean ty) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE).edit();
		editor.putBoolean("bool_ty", ty);
		editor.commit();
	}

	public static boolean getTY() {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		return prefs.getBoolean("bool_ty", false);
	}

	/** 保存服务器地址到SharedPreference */
	public static void setServerURL(String baseURL) {// 保存最后一次登录的服务器
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE).edit();
		// The two modes keep separate addresses, so saving in one mode does not overwrite the
		// other.
		if (getTY()) {
			editor.putString("base_ty", baseURL);
		} else {
			editor.putString("base_url", baseURL);
		}
		editor.commit();
	}

	/** 获取SharedPreference中保存的服务器地址 */
	public static String getServerURL() {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		// An empty string means no address has been saved for the current mode.
		return getTY() ? prefs.getString("base_ty", "") : prefs.getString("base_url", "");
	}
	
	public static void setLonAndLatJson(String lonAndLat) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE).edit();
		editor.putString("lon_lat", lonAndLat);
		editor.commit();
	}
	
	public static String getLonAndLatJson() {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		return prefs.getString("lon_lat", null);
	}
	
	public static void setVersion(String version) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE).edit();
		editor.putString("version", version);
		editor.commit();
	}
	
	public static String getVersion() {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		// Falls back to "1.0" when no version has been stored.
		return prefs.getString("version", "1.0");
	}
	
	public static void setAppDownloadURL(String url) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE).edit();
		editor.putString("app_download_url", url);
		editor.commit();
	}
	
	public static String getAppDownloadURL() {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		return prefs.getString("app_download_url", null);
	}
	
	/**
	 * The caller picks the key inside the shared file, so a key such as "token" would overwrite
	 * that setting.
	 */
	public static void setLoginBgName(String key, String name) {
		SharedPreferences.Editor editor = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE).edit();
		editor.putString(key, name);
		editor.commit();
	}
	
	public static String getLoginBgName(String key) {
		SharedPreferences prefs = Eforp.context.getSharedPreferences("eforp_prefs", Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
}

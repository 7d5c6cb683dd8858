/** 替身: Cordova 插件基类 (stand-in for Cordova Android 3.x CordovaPlugin) */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/** 插件基类, 由 PluginManager 创建并初始化 */
public class CordovaPlugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;

	/** 插件创建后由 PluginManager 调用一次 */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/** 执行网页请求的动作; 返回 false 表示不认识该动作 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Unlike Cordova, no rawArgs or CordovaArgs overloads exist.
		return false;
	}

	/** 通过 CordovaInterface.startActivityForResult 打开的界面返回时调用 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/** 宿主界面暂停 */
	public void onPause(boolean multitasking) {
	}

	/** 宿主界面恢复 */
	public void onResume(boolean multitasking) {
	}
}

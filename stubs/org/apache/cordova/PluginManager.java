/** 替身: 插件管理 (stand-in for Cordova Android 3.x PluginManager) */
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;

/** 按 config.xml 的功能名创建插件 (每个只建一次) 并把网页的调用交给它 */
public class PluginManager {
	private static final String TAG = "PluginManager";

	private final CordovaWebView webView;
	private final CordovaInterface ctx;
	/** 已创建的插件, 只在界面线程访问 */
	private final LinkedHashMap<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();

	public PluginManager(CordovaWebView webView, CordovaInterface ctx) {
		this.webView = webView;
		this.ctx = ctx;
	}

	/** 网页调用插件: 在界面线程执行 */
	public void exec(final String service, final String action, final String callbackId,
			final String rawArgs) {
		// Every call runs on the UI thread, while Cordova runs execute on the bridge thread.
		ctx.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CallbackContext callbackContext = new CallbackContext(callbackId, webView);
				CordovaPlugin plugin = getPlugin(service);
				if (plugin == null) {
					// Cordova reports a missing service as CLASS_NOT_FOUND_EXCEPTION; this stub
					// sends ERROR.
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
							"unknown service: " + service));
					return;
				}
				try {
					// An unhandled action is only logged here, while Cordova sends an
					// INVALID_ACTION result.
					if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
						Log.w(TAG, service + " did not handle action " + action);
					}
				} catch (JSONException e) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
							"JSON error: " + e.getMessage()));
				}
			}
		});
	}

	/** 取插件, 第一次用时按类名创建并初始化; 没有配置或创建失败时为 null */
	private CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin != null) {
			return plugin;
		}
		String className = Config.getPluginClass(service);
		if (className == null) {
			return null;
		}
		try {
			plugin = (CordovaPlugin) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "cannot create plugin " + className, e);
			return null;
		}
		plugin.initialize(ctx, webView);
		plugins.put(service, plugin);
		return plugin;
	}

	public void onPause(boolean multitasking) {
		for (CordovaPlugin plugin : plugins.values()) {
			plugin.onPause(multitasking);
		}
	}

	public void onResume(boolean multitasking) {
		for (CordovaPlugin plugin : plugins.values()) {
			plugin.onResume(multitasking);
		}
	}
}

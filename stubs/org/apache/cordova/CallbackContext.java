/** 替身: 插件回调 (stand-in for Cordova Android 3.x CallbackContext) */
package org.apache.cordova;

/** 把插件结果送回网页中等待的 cordova.exec 回调 */
public class CallbackContext {
	private final String callbackId;
	private final CordovaWebView webView;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	/** 插件可能在任意线程回答, 所以投递到网页控件的界面线程执行 */
	public void sendPluginResult(PluginResult pluginResult) {
		// Every result is sent, while Cordova drops any result after one without keepCallback.
		final String js = "javascript:cordova.callbackFromNative('" + callbackId + "',"
				+ (pluginResult.getStatus() == PluginResult.Status.OK) + ","
				+ pluginResult.getEncodedMessage() + ");";
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(js);
			}
		});
	}
}

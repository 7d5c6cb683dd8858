/** 替身: 插件结果 (stand-in for Cordova Android 3.x PluginResult) */
package org.apache.cordova;

import org.json.JSONObject;

/** 插件返回给网页的结果: 状态加一个消息 (字符串, 整数或没有) */
public class PluginResult {

	/**
	 * Cordova defines more statuses, plus keepCallback.
	 */
	public enum Status {
		OK, ERROR
	}

	private final Status status;
	/** 已写成 javascript 字面量的消息 */
	private final String encodedMessage;

	public PluginResult(Status status) {
		this.status = status;
		this.encodedMessage = "null";
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
	}

	public PluginResult(Status status, int i) {
		this.status = status;
		this.encodedMessage = String.valueOf(i);
	}

	public Status getStatus() {
		return status;
	}

	/** 消息的 javascript 写法: 带引号的字符串, 数字或 null */
	public String getEncodedMessage() {
		return encodedMessage;
	}
}

/** 替身: 推送客户端 (stand-in for an internal Baidu Push SDK class; the push server cannot be had) */
package com.baidu.android.pushservice.e;

import com.baidu.frontia.base.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 记录已绑定的应用 (appId -> channelId), 向推送服务发绑定请求 */
public class PushClient {
	private static final String TAG = "PushClient";
	/** 推送服务对未登记的 API key 的应答状态 */
	static final int STATUS_UNKNOWN_KEY = 30603;

	private final HashMap<String, String> apps = new HashMap<String, String>();

	/**
	 * 绑定. 替身推送服务没有登记任何 API key (本项目的 key 只是占位符),
	 * 所以它像真实服务回答未知 key 那样回答每次绑定, 应答交给 ResponseHandler 处理.
	 */
	public void bind(String apiKey, ResultListener listener) {
		HashMap<String, String> response = new HashMap<String, String>();
		response.put("error_msg", "unknown api key: " + apiKey);
		ResponseCallback handler = new ResponseHandler(this, true, null, null, listener);
		handler.onResponse(STATUS_UNKNOWN_KEY, response);
	}

	/** 记下绑定成功的应用 */
	public synchronized void saveApp(String appId, String channelId) {
		apps.put(appId, channelId);
	}

	/** 删除应用: 给了 appId 按 appId 删, 否则删除该 channelId 下的全部应用; log 为 true 时写日志 */
	public synchronized void removeApp(String appId, String channelId, boolean log) {
		Iterator<Map.Entry<String, String>> it = apps.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			boolean match = appId != null ? appId.equals(entry.getKey())
					: channelId != null && channelId.equals(entry.getValue());
			if (match) {
				it.remove();
				if (log) {
					Logger.d(TAG, "removed app " + entry.getKey() + " channel " + entry.getValue());
				}
			}
		}
	}

	/** 把结果写成 JSON 字符串; 为 null 的字段和为 -1 的 count 不写 */
	public String buildResult(int status, String userId, String channelId, String appId,
			String requestId, String errorMsg, int count) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			json.putOpt("user_id", userId);
			json.putOpt("channel_id", channelId);
			json.putOpt("app_id", appId);
			json.putOpt("request_id", requestId);
			json.putOpt("error_msg", errorMsg);
			if (count != -1) {
				json.put("count", count);
			}
		} catch (JSONException e) {
			Logger.d(TAG, "build result failed: " + e.getMessage());
		}
		return json.toString();
	}
}

/** 替身: 百度推送入口 (stand-in for the Baidu Push SDK's PushManager; the push server cannot be had) */
package com.baidu.android.pushservice;

import android.content.Context;

import com.baidu.android.pushservice.e.PushClient;
import com.baidu.android.pushservice.e.ResultListener;
import com.baidu.android.pushservice.f.BaseSender;
import com.baidu.frontia.base.util.log.Logger;

/** 绑定推送: 向 (替身) 推送服务绑定, 并把这次绑定记一条统计记录发出 */
public class PushManager {
	private static final String TAG = "PushManager";

	private static final PushClient client = new PushClient();

	/** 绑定结果写进日志 */
	private static final ResultListener LOG_RESULT = new ResultListener() {
		@Override
		public void onStoreResult(int status, String result) {
			Logger.d(TAG, "bind result " + status + ": " + result);
		}

		@Override
		public void onRemoveResult(int status, String result) {
			Logger.d(TAG, "unbind result " + status + ": " + result);
		}
	};

	public static void startWork(Context context, int loginType, String apiKey) {
		// The bind result is only logged and never reaches the app, unlike the Baidu Push SDK,
		// which reports it to the app's push receiver.
		client.bind(apiKey, LOG_RESULT);

		BaseSender sender = new BaseSender(context);
		sender.send("bind loginType=" + loginType + " apiKey=" + apiKey);
	}
}

/*
 * Starts the Baidu push service with API-key login, always passing the application context rather
 * than the context it was given.
 */
package com.bradatro.eforp.baidupush;

import android.content.Context;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/** 百度推送 */
public class PushUtils {

	/** 绑定推送服务 */
	public static void bindBaiduPush(Context context) {
		PushManager.startWork(context.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY,
				EforpPushConstant.API_KEY);
	}
}

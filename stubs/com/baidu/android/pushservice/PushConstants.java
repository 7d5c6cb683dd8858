/** 替身: 百度推送常量 (stand-in for the Baidu Push SDK's PushConstants) */
package com.baidu.android.pushservice;

public class PushConstants {
	/** 用 API key 登录推送服务 */
	public static final int LOGIN_TYPE_API_KEY = 0;
}

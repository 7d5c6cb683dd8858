/** 替身: 推送服务应答回调 (stand-in for an internal Baidu Push SDK interface) */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

/** 推送服务对一个请求的应答: 状态码 (0 为成功) 和应答字段 */
public interface ResponseCallback {
	void onResponse(int statusCode, HashMap<String, String> responseMap);
}

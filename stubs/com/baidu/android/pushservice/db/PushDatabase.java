/** 替身: 推送本地库 (stand-in for an internal Baidu Push SDK class), 只存在内存里 */
package com.baidu.android.pushservice.db;

import java.util.HashMap;

/** 已绑定应用的 appId -> channelId */
public class PushDatabase {
	private static PushDatabase instance;

	private final HashMap<String, String> apps = new HashMap<String, String>();

	public static synchronized PushDatabase getInstance() {
		if (instance == null) {
			instance = new PushDatabase();
		}
		return instance;
	}

	public synchronized void saveApp(String appId, String channelId) {
		apps.put(appId, channelId);
	}
}

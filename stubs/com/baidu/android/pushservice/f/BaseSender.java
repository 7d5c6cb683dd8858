/** 替身: 推送统计记录发送器 (stand-in for an internal Baidu Push SDK class; the statistics server cannot be had) */
package com.baidu.android.pushservice.f;

import android.content.Context;

import com.baidu.frontia.base.util.log.Logger;

import java.util.ArrayList;

/** 攒下记录, 在后台线程用 NetworkSendTask 发出 (发出 = 写日志) */
public class BaseSender {
	private static final String TAG = "Statistics-BaseSender";

	final Context context;
	volatile boolean isSending;
	private final ArrayList<String> pending = new ArrayList<String>();

	public BaseSender(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 加一条记录; 没有正在发送时开后台线程发送 */
	public void send(String record) {
		synchronized (pending) {
			pending.add(record);
		}
		if (!isSending) {
			isSending = true;
			new Thread(new NetworkSendTask(this, true)).start();
		}
	}

	/** 发出并清空待发记录; 本替身每次都全部发出, force 不改变结果 */
	static void sendPending(BaseSender sender, boolean force) {
		synchronized (sender.pending) {
			for (String record : sender.pending) {
				Logger.d(TAG, "send record: " + record);
			}
			sender.pending.clear();
		}
	}
}

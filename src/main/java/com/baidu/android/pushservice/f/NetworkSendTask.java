/*
 * Runnable that sends the sender's pending data, passing forceSend through, only when the network
 * is reachable. When offline it just logs and leaves isSending unchanged.
 */
package com.baidu.android.pushservice.f;

import com.baidu.frontia.base.net.NetworkUtil;
import com.baidu.frontia.base.util.log.Logger;

class NetworkSendTask implements Runnable {

	final boolean forceSend;

	final BaseSender sender;

	NetworkSendTask(final BaseSender sender, final boolean forceSend) {
		this.sender = sender;
		this.forceSend = forceSend;
	}

	@Override
	public void run() {
		if (!NetworkUtil.isNetworkAvailable(sender.context)) {
			Logger.d("Statistics-BaseSender", "Network is not reachable!");
		} else {
			BaseSender.sendPending(sender, forceSend);
			sender.isSending = false;
		}
	}

}

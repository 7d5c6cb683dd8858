/*
 * Holds one shared asynchronous HTTP client whose timeout is set from Config.TIME_OUT once, when
 * the class loads.
 */
package com.bradatro.eforp.service.http;

import com.bradatro.eforp.service.Config;
import com.loopj.android.http.AsyncHttpClient;

public class MyHttpClient {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(Config.TIME_OUT);

	}
}

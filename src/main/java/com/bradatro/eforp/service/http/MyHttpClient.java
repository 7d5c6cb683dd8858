package com.bradatro.eforp.service.http;

import com.loopj.android.http.AsyncHttpClient;

public class MyHttpClient {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(20000);

	}
}

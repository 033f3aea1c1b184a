/*
 * loopj AsyncHttpClient that sends requests through the JVM's http.proxyHost when that property is
 * set.
 */
package com.raldero.cl.engine.io;

import com.raldero.cl.util.StringUtils;

/**
 * loopj的AsyncHttpClient，设置了http.proxyHost/http.proxyPort时经代理请求
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		super();
		String host = System.getProperty("http.proxyHost");
		if (!StringUtils.isNull(host)) {
			// The port defaults to 80; a non-numeric http.proxyPort makes the constructor throw
			// NumberFormatException.
			setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
}

/*
 * Sends GET and POST requests to a given host through one process-wide Apache HttpClient. The
 * client sits on a pooling connection manager whose scheme registry holds only a plain-socket
 * factory for "http", so no socket factory is registered for any other scheme.
 */
package com.pelletra.android.util;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One shared HTTP client for the scout service, which is reached over plain http only.
 */
public final class HttpManager {

	/**
	 * Built once when the class loads and shared by every caller; the pool lets concurrent
	 * requests reuse connections.
	 */
	private static final HttpClient sClient = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.build()))
			.build();

	private HttpManager() {}

	/**
	 * The host goes in separately, so the request itself may carry only a path; an IOException
	 * from the client reaches the caller unchanged.
	 */
	public static HttpResponse execute(HttpHost host, HttpGet get) throws IOException {
		return sClient.execute(host, get);
	}

	public static HttpResponse execute(HttpHost host, HttpPost post) throws IOException {
		return sClient.execute(host, post);
	}
}

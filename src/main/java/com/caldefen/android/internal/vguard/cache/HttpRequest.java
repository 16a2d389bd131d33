package com.caldefen.android.internal.vguard.cache;

/**
 * A request kept in the database until the server takes it: its path, body and method.
 */
public class HttpRequest {
	public long id;
	public String url;
	public String body;
	public int method;

	public HttpRequest(String url, String body, int method) {
		this.url = url;
		this.body = body;
		this.method = method;
	}

	public enum HttpMethod {
		GET, POST;

		public int getIndex() {
			return ordinal();
		}
	}
}

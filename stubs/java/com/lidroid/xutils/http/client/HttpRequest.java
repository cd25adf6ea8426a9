// Stand-in for xUtils 2.x HttpRequest: only the method enum that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}

/*
 * Holds a url, optional parameters and a POST flag, and turns them into an IHttpRequest when
 * buildRequest is called. Subclasses reshape the request through the protected hooks: getApiParams
 * for parameters taken from the url, getApiUri for the final address and customHeader for the
 * headers. The defaults add nothing and keep the url unchanged.
 */
package com.jalsaria.network.api;

import android.content.Context;

import com.jalsaria.network.impl.GetRequest;
import com.jalsaria.network.impl.IHttpRequest;
import com.jalsaria.network.impl.RestHttpRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseApiCommand {
	private static final String HOST = "api.adunion.example";
	private String url;
	private ApiParams params;
	private boolean post;

	protected BaseApiCommand(String url, ApiParams params, boolean post) {
		this.url = url;
		this.params = params;
		this.post = post;
	}

	/**
	 * The parameters are those getApiParams takes from the url, then the given ones, which win on
	 * the same key.
	 */
	public IHttpRequest buildRequest(Context context) {
		// Copied into a new LinkedHashMap, so putAll below leaves the hook's map untouched and the
		// insertion order is kept. For example, url params {a=1, b=2} plus given {b=3} give {a=1,
		// b=3}.
		Map<String, String> p = new LinkedHashMap<String, String>(getApiParams(url).params);
		if (params != null) {
			p.putAll(params.params);
		}
		String uri = getApiUri(url);
		IHttpRequest request = post ? new RestHttpRequest(uri, p) : new GetRequest(uri, p, false);
		// Headers are added after the request is built, one addHeader call per entry of the hook's
		// map.
		for (Map.Entry<String, String> h : customHeader(context).entrySet()) {
			request.addHeader(h.getKey(), h.getValue());
		}
		return request;
	}

	protected Map<String, String> customHeader(Context context) {
		return new HashMap<String, String>();
	}

	protected String getApiUri(String path) {
		return path;
	}

	protected ApiParams getApiParams(String url) {
		return new ApiParams();
	}

	protected String getHost() {
		return HOST;
	}
}

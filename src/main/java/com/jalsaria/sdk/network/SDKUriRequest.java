/*
 * Command for relative API paths, which getApiUri places under /api/v2/ on getHost() over http.
 */
package com.jalsaria.sdk.network;

import com.jalsaria.network.api.ApiParams;
import com.jalsaria.network.api.BaseApiCommand;

public class SDKUriRequest extends SDKApiCommand {
	public static BaseApiCommand createCommand(String url, boolean post,
			ApiParams params) {
		return createRequest(url, post, params);
	}

	protected SDKUriRequest(String url, ApiParams params, boolean post) {
		super(url, params, post);
	}

	public static SDKUriRequest createRequest(String url, boolean post,
			ApiParams params) {
		return new SDKUriRequest(url, params, post);
	}

	@Override
	protected String getApiUri(String path) {
		return "http://" + getHost() + "/api/v2/" + path;
	}
}

/*
 * Command for full URLs: getApiUri keeps only the path and rebuilds it on getHost() over http,
 * while getApiParams moves the query string into ApiParams, so the parameters travel separately
 * from the URI.
 */
package com.jalsaria.sdk.network;

import android.text.TextUtils;

import com.jalsaria.network.api.ApiParams;
import com.jalsaria.network.api.BaseApiCommand;

import java.net.MalformedURLException;
import java.net.URL;

public class SDKRawRequest extends SDKApiCommand {
	public static BaseApiCommand createCommand(String url, boolean post, ApiParams params) {
		return createRequest(url, post, params);
	}

	protected SDKRawRequest(String url, ApiParams params, boolean post) {
		super(url, params, post);
	}

	public static SDKRawRequest createRequest(String url, boolean post, ApiParams params) {
		return new SDKRawRequest(url, params, post);
	}

	@Override
	protected String getApiUri(String path) {
		URL u = null;
		
		try {
			u = new URL(path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// An unparsable input is returned exactly as it was given.
		if (u != null) {
			return "http://" + getHost() + u.getPath(); 
		} else {
			return path;
		}
	}

	@Override
	protected ApiParams getApiParams(String url) {
		ApiParams p = new ApiParams();
		
		URL u = null;
		
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// On a malformed URL the params stay empty.
		if (u != null) {
			String q = u.getQuery();
			
			if (!TextUtils.isEmpty(q)) {
				String[] items = q.split("&");
				if (items != null && items.length > 0) {
					for (String item : items) {
						String[] param = null;
						param = item.split("=");
						// Only pairs that split into exactly two parts are added, as written in
						// the query: "k=v" is kept, while "m", "a=b=c" and "k=" (split drops the
						// trailing empty part) are skipped.
						if (param != null && 2 == param.length) {
							p.addParam(param[0], param[1]);
						}
					}
				}
			}
			
			return p;
		} else {
			return p;
		}
	}
}

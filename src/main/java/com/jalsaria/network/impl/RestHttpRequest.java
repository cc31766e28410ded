/*
 * Builds a POST request whose body is the map's entries, URL-encoded as key=value pairs joined by
 * '&'. writeContent writes that text as UTF-8 to the stream and reports the byte count. The cache
 * policy keeps only new entries, and the request is never a GET.
 */
package com.jalsaria.network.impl;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * A POST request whose body is the formatted parameters.
 */
public class RestHttpRequest extends BaseHttpRequest {
	/**
	 * May be null; the body is then empty.
	 */
	private Map<String, String> params;

	public RestHttpRequest(String url, Map<String, String> params) {
		super(url);
		this.params = params;
	}

	/**
	 * URL-encoded key=value pairs joined by '&', or "" without parameters.
	 */
	public String getFormatParams() {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are encoded separately, so '=' and '&' inside them cannot split
				// a pair; {"a":"x y"} gives "a=x%20y". Pairs follow the map's iteration order.
				sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
			}
		}
		return sb.toString();
	}

	@Override
	public CACHE_POLICY getCachePolicy() {
		return CACHE_POLICY.CACHE_ONLY_NEW;
	}

	@Override
	public boolean isGetRequest() {
		return false;
	}

	@Override
	public int writeContent(OutputStream os) throws IOException {
		byte[] data = getFormatParams().getBytes("UTF-8");
		os.write(data);
		// This is the byte count, not the character count, so non-ASCII text counts each of its
		// UTF-8 bytes.
		return data.length;
	}
}

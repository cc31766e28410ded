/*
 * Builds a GET request that adds the parent's formatted parameters to the base URL and sends no
 * body. The cache flag chooses between preferring cached data and always fetching new data.
 */
package com.jalsaria.network.impl;

import android.text.TextUtils;

import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class GetRequest extends RestHttpRequest{

	private boolean useCache;
	
	public GetRequest(String url, Map<String,String> params, boolean useCache) {
		super(url, params);
		this.useCache = useCache;
	}


    @Override
    public CACHE_POLICY getCachePolicy() {
    	return useCache ? CACHE_POLICY.CACHE_PREF_CACHE : CACHE_POLICY.CACHE_ONLY_NEW;
    }
	
	@Override
	public boolean isGetRequest(){
		return true;
	}
	
	@Override
	public String getUrl(){
		String params = getFormatParams();
		if(TextUtils.isEmpty(params)){
			return baseUrl;
		}

		String ret = baseUrl;
		URL url = null;
		try {
			url = new URL(baseUrl);
		} catch (MalformedURLException e) {
			// An unparsable base URL is returned as it is, without the parameters.
			return ret;
		}
		if(TextUtils.isEmpty(url.getQuery())){
			ret = baseUrl.endsWith("?") ? baseUrl + params : baseUrl + "?" + params;
		}else{
			ret = baseUrl.endsWith("&") ? baseUrl + params : baseUrl + "&" + params;
		}
		return ret;
	}

	@Override
	public int writeContent(OutputStream os) {
		// Reports zero bytes written, since the parameters travel in the URL.
		return 0;
	}
}

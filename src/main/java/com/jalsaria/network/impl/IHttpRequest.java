package com.jalsaria.network.impl;

import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface IHttpRequest {
	void addHeader(String key, String value);
	void removeHeader(String key);
	List<Pair<String, String>> getHeaders();
	String getUrl();
	boolean isGetRequest();
	boolean isZipRequest();
	CACHE_POLICY getCachePolicy();
	String getRawPostData();
	/** Writes the request body and returns the number of bytes written. */
	int writeContent(OutputStream os) throws IOException;
	void cancel();
	boolean isCanceled();
}

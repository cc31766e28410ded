/*
 * Keeps a base URL, a header map and a cancel flag for a request. Subclasses override the URL,
 * cache and body behaviour, while header and cancel handling stay shared.
 */
package com.jalsaria.network.impl;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class BaseHttpRequest implements IHttpRequest{
	public static final String TAG = "BaseHttpRequest";
	protected String baseUrl;
	private Map<String, String> headers;
	private boolean isCancel;
	
	protected BaseHttpRequest(String baseUrl){
		headers = new HashMap<String, String>();
		this.baseUrl = baseUrl;
	}
	
	@Override 
	public void addHeader(String key, String value) {
		headers.put(key, value);
	}
	
	@Override
	public String getUrl() {
		return baseUrl ;
	}
	
	@Override
	public boolean isZipRequest(){
		return false;
	}
	
	@Override
	public String getRawPostData(){
    	return "";
    }
	
	@Override
	public void removeHeader(String key){
		headers.remove(key);
	}
	@Override
	public List<Pair<String,String>> getHeaders(){
		// Builds a new list of key/value pairs on each call, so callers can't change the stored
		// map through it. Pair order follows HashMap iteration and isn't defined.
		List<Pair<String,String>> list = new ArrayList<Pair<String,String>>();
		for(String key : headers.keySet()){
			list.add(new Pair<String, String>(key, headers.get(key)));
		}
		return list;
	}
	@Override
	public void cancel() {
		// Nothing here clears the flag, so a cancelled request stays cancelled.
		isCancel = true;
	}

	@Override
	public boolean isCanceled() {
		return isCancel;
	}
	
}

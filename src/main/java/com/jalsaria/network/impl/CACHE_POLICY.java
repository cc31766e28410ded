/*
 * The cache choices a request reports through IHttpRequest.getCachePolicy.
 */
package com.jalsaria.network.impl;

public enum CACHE_POLICY {
	CACHE_PREF_CACHE, CACHE_ONLY_NEW
}

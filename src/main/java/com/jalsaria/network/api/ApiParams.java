package com.jalsaria.network.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiParams {
	// Kept in the order added, so the formatted parameters are stable.
	Map<String, String> params = new LinkedHashMap<String, String>();

	public void addParam(String key, String value) {
		params.put(key, value);
	}
}

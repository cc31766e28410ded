/*
 * Base command for SDK requests that attaches a device id, an API version and a bundle header to
 * each request; init must run first to set the two static values shared by every command.
 */
package com.jalsaria.sdk.network;

import android.content.Context;

import com.jalsaria.network.api.ApiParams;
import com.jalsaria.network.api.BaseApiCommand;
import com.jalsaria.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class SDKApiCommand extends BaseApiCommand {
	private static String API_VERSION;
	private static String API_BUNDLE;
	
	/**
	 * Stores process-wide values; before this call the version and bundle headers carry null.
	 */
	public static void init(String version, String bundle) {
		API_VERSION = version;
		API_BUNDLE = bundle;
	}
	
	protected SDKApiCommand(String url, ApiParams params, boolean post) {
		super(url, params, post);
	}

	@Override
	protected Map<String, String> customHeader(Context context) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("ADUNION-UDID", DeviceUtil.getDeviceUdid(context));
		header.put("ADUNION-VERSION", API_VERSION);
		header.put("ADUNION-BUNDLE", API_BUNDLE);
		return header;
	}
	
	public static String getApiVersion() {
		return API_VERSION;
	}
}

package com.jalsaria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {
	/**
	 * ANDROID_ID, or else a random UUID kept in the preferences so it stays the same.
	 */
	public static String getDeviceUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("jalsaria_device", Context.MODE_PRIVATE);
			id = sp.getString("udid", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("udid", id).commit();
			}
		}
		return id;
	}
}

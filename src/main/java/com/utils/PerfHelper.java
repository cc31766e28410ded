package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences file. getPerferences must run first (the Application
 * does it in onCreate). A missing key reads as "", false or 0.
 */
public class PerfHelper {
	public static final String P_PHONE_W = "p_phone_w";
	public static final String P_PHONE_H = "p_phone_h";
	public static final String P_DATE_MODE = "p_date_mode";

	private static SharedPreferences sp;

	public static void getPerferences(Context context) {
		sp = context.getSharedPreferences("xiaoquzhushou", Context.MODE_PRIVATE);
	}

	public static String getStringData(String key) {
		return sp.getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return sp.getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return sp.getInt(key, 0);
	}

	public static void setInfo(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}

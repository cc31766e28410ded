// Stand-in for the Mofang (imofan) update SDK: asks the backend stand-in for the latest version.
package com.imofan.android.basic.update;

import android.app.Activity;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

public class MFUpdateService {
	static final String UPDATE_URL = "http://127.0.0.1:18080/mofang/update";

	/**
	 * On a worker thread, reads {"versionCode","versionName","description","apk"}; then, on the UI
	 * thread, reports a newer versionCode than this app's, nothing new, or a failure. The two flags
	 * are not used here.
	 */
	public static void check(final Activity activity, final MFUpdateListener listener, boolean flag1, boolean flag2) {
		new Thread() {
			@Override
			public void run() {
				Runnable result;
				try {
					Scanner in = new Scanner(new URL(UPDATE_URL).openStream(), "UTF-8").useDelimiter("\\A");
					final JSONObject json = new JSONObject(in.next());
					in.close();
					final int code = json.getInt("versionCode");
					if (code > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
						result = new Runnable() {
							@Override
							public void run() {
								listener.onDetectedNewVersion(activity, code, json.optString("versionName"),
										json.optString("description"), json.optString("apk"));
							}
						};
					} else {
						result = new Runnable() {
							@Override
							public void run() {
								listener.onDetectedNothing(activity);
							}
						};
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = new Runnable() {
						@Override
						public void run() {
							listener.onFailed(activity);
						}
					};
				}
				activity.runOnUiThread(result);
			}
		}.start();
	}
}

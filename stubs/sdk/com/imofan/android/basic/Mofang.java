// Stand-in for the Mofang (imofan) analytics SDK: page visits are only logged.
package com.imofan.android.basic;

import android.app.Activity;
import android.util.Log;

public class Mofang {

	public static void onResume(Activity activity, String page) {
		Log.d("Mofang", "resume " + page);
	}

	public static void onPause(Activity activity) {
		Log.d("Mofang", "pause " + activity.getLocalClassName());
	}
}

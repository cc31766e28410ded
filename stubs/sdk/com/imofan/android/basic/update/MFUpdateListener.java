// Stand-in for the Mofang (imofan) update SDK: the callbacks of an update check.
package com.imofan.android.basic.update;

import android.app.Activity;

public interface MFUpdateListener {

	void onWifiOff(Activity activity);

	void onFailed(Activity activity);

	void onDetectedNothing(Activity activity);

	void onPerformUpdate(Activity activity, int versionCode, String versionName, String description, String apk);

	void onDetectedNewVersion(Activity activity, int versionCode, String versionName, String description, String apk);
}

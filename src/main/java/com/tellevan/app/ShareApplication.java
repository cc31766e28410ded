package com.tellevan.app;

import android.app.Application;
import android.content.Context;

import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.ImageWorker;

import java.util.List;

/**
 * App-wide state, set by the Application (CityLifeApplication) when it starts.
 */
public class ShareApplication extends Application {
	public static boolean debug = false;
	public static Context share;
	public static ImageWorker mImageWorker;
	public static List<Listitem> items;

	/** The manifest's versionName, digits and dots (e.g. "1.0.0"). */
	public static String getVersion() {
		try {
			return share.getPackageManager().getPackageInfo(share.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "0";
		}
	}
}

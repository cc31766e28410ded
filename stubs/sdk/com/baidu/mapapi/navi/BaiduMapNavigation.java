// Stand-in for the Baidu map SDK's navigation launcher. No map app is on this device, so native
// navigation always fails; the web route and the download page open in a browser.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException();
	}

	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		open(context, "http://api.map.baidu.com/direction?origin=" + point(para.startPoint) + "&destination="
				+ point(para.endPoint) + "&mode=driving&output=html");
	}

	public static void GetLatestBaiduMapApp(Context context) {
		open(context, "http://map.baidu.com/zt/client/index/");
	}

	private static String point(GeoPoint p) {
		return p.getLatitudeE6() / 1E6 + "," + p.getLongitudeE6() / 1E6;
	}

	private static void open(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

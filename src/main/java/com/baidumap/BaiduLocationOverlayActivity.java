package com.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 线路规划: no screen of its own; it hands the route of the Bundle map (start and end coordinates,
 * travelMode bus/drive/walk, cityName) to a map app, or else to the web route page, and finishes.
 */
public class BaiduLocationOverlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle map = getIntent().getBundleExtra("map");
		String mode = map.getString("travelMode");
		String query = "origin=" + map.getString("startLatitude") + "," + map.getString("statrLongitude")
				+ "&destination=" + map.getString("endLatitude") + "," + map.getString("endLongitude")
				+ "&mode=" + ("bus".equals(mode) ? "transit" : "walk".equals(mode) ? "walking" : "driving")
				+ "&region=" + Uri.encode(map.getString("cityName"));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?" + query));
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/direction?" + query + "&output=html"));
		}
		startActivity(intent);
		finish();
	}
}

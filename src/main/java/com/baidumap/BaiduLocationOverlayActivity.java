package com.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 路线查询: no screen of its own; it hands the route (Bundle "map") to a map app or a web route page.
 */
public class BaiduLocationOverlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle map = getIntent().getBundleExtra("map");
		String mode = "bus".equals(map.getString("travelMode")) ? "transit" : map.getString("travelMode") + "ing";
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/direction?origin="
				+ map.getString("startLatitude") + "," + map.getString("statrLongitude") + "&destination="
				+ map.getString("endLatitude") + "," + map.getString("endLongitude") + "&mode=" + mode
				+ "&region=" + Uri.encode(map.getString("cityName")) + "&output=html")));
		finish();
	}
}

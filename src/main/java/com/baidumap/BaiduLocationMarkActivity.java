package com.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;

/**
 * 位置标注: no screen of its own; it hands the place of item (latitude, longitude, title) to a map
 * app, or else to the web map page, and finishes.
 */
public class BaiduLocationMarkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Listitem item = (Listitem) getIntent().getSerializableExtra("item");
		if (item.latitude == null || item.latitude.trim().length() == 0 || item.longitude == null
				|| item.longitude.trim().length() == 0) {
			Utils.showToast("暂无位置信息");
		} else {
			String at = item.latitude + "," + item.longitude;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + at + "?q=" + at + "(" + Uri.encode(item.title) + ")"));
			if (intent.resolveActivity(getPackageManager()) == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/marker?location=" + at + "&title=" + Uri.encode(item.title) + "&output=html"));
			}
			startActivity(intent);
		}
		finish();
	}
}

package com.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tellevan.entity.Listitem;

/**
 * 地图标注: no screen of its own; it shows the item's place in a map app.
 */
public class BaiduLocationMarkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Listitem item = (Listitem) getIntent().getSerializableExtra("item");
		if (item.latitude.trim().length() == 0 || item.longitude.trim().length() == 0) {
			Toast.makeText(this, "暂无该地点的位置信息", Toast.LENGTH_LONG).show();
		} else {
			String p = item.latitude + "," + item.longitude;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + p + "?q=" + p + "(" + Uri.encode(item.title) + ")")));
		}
		finish();
	}
}

package com.zalbetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 功能介绍: one help page and 进入. On the first run it clears xiaoquisfrist and goes on to
 * MainActivity.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		findViewById(R.id.help_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PerfHelper.getStringData("xiaoquisfrist").equals("1")) {
					PerfHelper.setInfo("xiaoquisfrist", "0");
					startActivity(new Intent(HelpActivity.this, MainActivity.class));
				}
				finish();
			}
		});
	}
}

/*
 * Hosts the settings fragment in a plain FrameLayout and closes on back.
 */
package com.zalbetix.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.fragment.SettingFragment;

/**
 * 设置: the host of SettingFragment.
 */
public class SettingActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		// The container gets the id that the fragment transaction targets; without it the add
		// would find no view.
		content.setId(com.example.palmtrends_utils.R.id.part_content);
		setContentView(content);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(com.example.palmtrends_utils.R.id.part_content, SettingFragment.newInstance("setting"), "setting").commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment's title home button sends the back key without an event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

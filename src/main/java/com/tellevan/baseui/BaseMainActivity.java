package com.tellevan.baseui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.TabHost;

/**
 * Base of the tab host: each tab is an Activity started through the LocalActivityManager.
 */
public class BaseMainActivity extends ActivityGroup {

	protected TabHost.TabSpec buildTabSpec(TabHost host, String tag, Intent content) {
		return host.newTabSpec(tag).setIndicator(tag).setContent(content);
	}
}

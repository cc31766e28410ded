package com.tellevan.baseui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens with a shared title bar; things(View) is its android:onClick target.
 */
public abstract class BaseActivity extends FragmentActivity {

	public abstract void things(View v);
}

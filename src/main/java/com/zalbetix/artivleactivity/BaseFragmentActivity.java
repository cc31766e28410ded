package com.zalbetix.artivleactivity;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the fragment-hosting screens.
 */
public class BaseFragmentActivity extends FragmentActivity {
}

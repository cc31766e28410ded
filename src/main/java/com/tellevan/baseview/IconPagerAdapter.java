package com.tellevan.baseview;

/**
 * A pager adapter that also gives an icon for each page.
 */
public interface IconPagerAdapter {

	int getIconResId(int index);
}

package com.tellevan.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the article's image viewer.
 */
public class ImageDetailViewPager extends ViewPager {

	public interface OnViewListener {
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

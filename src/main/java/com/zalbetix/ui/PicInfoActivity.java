/*
 * Shows the "img_list" URLs in a full-screen swipe pager and starts at the "position" extra. Each
 * page is an ImageView filled by the shared image worker, and tapping any picture closes the
 * screen.
 */
package com.zalbetix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellevan.app.ShareApplication;

/**
 * 查看图片: a pager over the pictures of img_list, opened at position; a tap closes it.
 */
public class PicInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] img_list = getIntent().getStringArrayExtra("img_list");
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return img_list.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView itself, so matching is plain identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(PicInfoActivity.this);
				ShareApplication.mImageWorker.loadImage(img_list[position], img);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager drops as they move out of range are taken out of the container,
				// so only nearby pictures stay attached.
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		// The start page is set after the adapter is attached. ViewPager clamps an out-of-range
		// position, and a missing extra opens the first picture.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}

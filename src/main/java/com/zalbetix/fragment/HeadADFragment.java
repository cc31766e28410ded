/*
 * Shows one banner page. newInstance only stores the item; onCreateView builds an image with a
 * title strip along the bottom and fills both through upadte. upadte may be called before the view
 * exists, in which case it only keeps the item and onCreateView applies it later.
 */
package com.zalbetix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.entity.Listitem;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.ShangJiaHuodongyaoyiyaoActivity;

/**
 * One page of the home banner: a merchant activity's picture with its title over it; a tap opens
 * the activity.
 */
public class HeadADFragment extends Fragment {
	Listitem item;
	ImageView img;
	TextView title;

	public static HeadADFragment newInstance(Listitem item) {
		HeadADFragment f = new HeadADFragment();
		f.item = item;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout page = new FrameLayout(inflater.getContext());
		img = new ImageView(inflater.getContext());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		page.addView(img);
		title = new TextView(inflater.getContext());
		// Half-transparent black behind white text keeps the title readable over any picture.
		title.setBackgroundColor(0x80000000);
		title.setTextColor(0xffffffff);
		// Padding values are raw pixels, not dp.
		title.setPadding(8, 4, 8, 4);
		page.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShangJiaHuodongyaoyiyaoActivity.class);
				// The item is read at click time, so the page opens whatever item the last upadte
				// set.
				intent.putExtra("item", item);
				intent.putExtra("tag", "huodong");
				startActivity(intent);
			}
		});
		upadte(item);
		return page;
	}

	public void upadte(Listitem item) {
		this.item = item;
		// title is null until onCreateView has run; the stored item is applied there.
		if (title == null) {
			return;
		}
		title.setText(item.title);
		if (item.icon != null && item.icon.startsWith("http://")) {
			ShareApplication.mImageWorker.loadImage(item.icon, img);
		} else {
			img.setImageResource(R.drawable.default_picture);
		}
	}
}

/*
 * Holds a logo image that the hosting code animates through starAnimo. The layout is inflated once
 * and, on later view creations, placed in a new LinearLayout. findview, which binds logo, runs
 * only on the first creation, and later creations reuse the same image. Part and old type strings
 * are saved under keys ending with getId() and restored when no part type was supplied.
 */
package com.zalbetix.part_fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youxiangxinxi.xiaoquzhushou.R;

public class YaoyiyaoFragmentZhengmian extends Fragment implements
		View.OnClickListener {
	/**
	 * The getId() suffix added to these keys separates the saved state of several instances.
	 */
	private static final String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	private static final String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	public View mMain_layout;

	public Context mContext;

	public String mOldtype = "";
	public String mParttype = "";
	public LinearLayout mContainers;

	public static YaoyiyaoFragmentZhengmian newInstance(String type,
			String partType) {
		YaoyiyaoFragmentZhengmian tf = new YaoyiyaoFragmentZhengmian();
		tf.initType(type, partType);
		return tf;
	}

	public void initType(String type, String partType) {
		this.mOldtype = type;
		this.mParttype = partType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, containers, savedInstanceState);
		if ((mParttype == null || mParttype.equals(""))
				&& savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE
						+ getId())) {
			mParttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE
					+ getId());
			mOldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE
					+ getId());
		}
		mContext = inflater.getContext();
		if (mMain_layout == null) {
			mContainers = new LinearLayout(mContext);

			mMain_layout = inflater.inflate(R.layout.fragment_yaoyiyao_zheng,null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout);
		} else {

			// The retained layout must leave its old parent before it can join the new container.
			// logo still points into this layout, so it is not looked up again.
			mContainers.removeAllViews();
			mContainers = new LinearLayout(getActivity());
			mContainers.addView(mMain_layout);
		}

		return mContainers;
	}

	public void initListFragment(LayoutInflater inflater) {
		findview();
	}

	public void findview() {
		logo = (ImageView) mMain_layout.findViewById(R.id.yaoyiyao_img_logo);
	}

	/**
	 * logo is null until onCreateView has run, so calling this earlier throws
	 * NullPointerException.
	 */
	public void starAnimo(Animation animation) {
		logo.startAnimation(animation);
	}

	ImageView logo;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_CONTENT_PARTTYPE + getId(), mParttype);
		outState.putString(KEY_CONTENT_OLDTYPE + getId(), mOldtype);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.yaoyiyao_chakantext:
			break;
		default:
			break;
		}
	}
}

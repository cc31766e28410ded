/*
 * Shows a result text with two buttons, using layout fragment_yaoyiyao_fan. One button opens
 * User_HuoJiangMsg. The other sets yaobuyao on the hosting YaoYiYaoShangjiaActivity and calls its
 * addTransition. The inflated layout is created once and rewrapped in a new LinearLayout whenever
 * the view is recreated. jiao keeps the text, so setJianghao can be called before onCreateView.
 * Type strings are saved per instance under keys that end with getId().
 */
package com.zalbetix.part_fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetix.part_activiy.YaoYiYaoShangjiaActivity;
import com.zalbetix.part_activiy.User_HuoJiangMsg;
import com.youxiangxinxi.xiaoquzhushou.R;

public class YaoyiyaoFragmentFanmianShangjia extends Fragment implements
		View.OnClickListener {
	/**
	 * Appending getId() to these keys keeps each instance's saved state separate.
	 */
	private static final String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	private static final String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	public View mMain_layout;

	public Context mContext;

	public String mOldtype = "";
	public String mParttype = "";
	public LinearLayout mContainers;

	public static YaoyiyaoFragmentFanmianShangjia newInstance(String type,
			String partType) {
		YaoyiyaoFragmentFanmianShangjia tf = new YaoyiyaoFragmentFanmianShangjia();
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
		// Saved state is used only when no part type was supplied, so values from newInstance are
		// never overwritten.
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

			mMain_layout = inflater.inflate(R.layout.fragment_yaoyiyao_fan,
					null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout);
		} else {

			// Detaching the retained layout from its old container first is required, since
			// addView throws IllegalStateException for a view that already has a parent.
			mContainers.removeAllViews();
			mContainers = new LinearLayout(getActivity());
			mContainers.addView(mMain_layout);
			initListFragment(inflater);
		}

		return mContainers;
	}

	public void initListFragment(LayoutInflater inflater) {
		findview();
	}

	public void findview() {
		mMain_layout.findViewById(R.id.yaoyiyao_chakantext)
				.setOnClickListener(this);
		mMain_layout.findViewById(R.id.yaoyiyao_jixutext).setOnClickListener(
				this);
		jianghao = (TextView) mMain_layout.findViewById(R.id.yaoyaiyao_no);
		// Shows the text from the latest setJianghao call, or the default when setJianghao has not
		// been called.
		jianghao.setText(jiao);
	}

	TextView jianghao;
	String jiao = "未中奖，再接再厉";

	/**
	 * jiao always ends as jiang. The TextView changes immediately only when findview has already
	 * run.
	 */
	public void setJianghao(String jiang) {
		jiao = "未中奖，再接再厉";
		if (jianghao != null) {
			jiao = jiang;
			jianghao.setText(jiang);
		} else {
			jiao = jiang;
		}
	}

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
			Intent intent = new Intent();
			intent.setClass(mContext, User_HuoJiangMsg.class);
			startActivity(intent);
			break;
		case R.id.yaoyiyao_jixutext:
			((YaoYiYaoShangjiaActivity) getActivity()).yaobuyao = true;
			((YaoYiYaoShangjiaActivity) getActivity()).addTransition();
			break;

		default:
			break;
		}
	}
}

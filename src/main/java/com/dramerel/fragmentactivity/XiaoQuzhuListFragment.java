/*
 * Reuses the referrer-filtered neighbour list and changes only which stored id is sent as the
 * referrer.
 */
package com.dramerel.fragmentactivity;

import com.tellevan.basefragment.BaseFragment;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;

/**
 * 商家管理: the merchant accounts a community owner opened (XiaoQuZhuKaiTong).
 */
public class XiaoQuzhuListFragment extends WodeHuiyuanListFragment {

	public static BaseFragment<Listitem> newInstance(String type,
			String partType) {
		XiaoQuzhuListFragment tf = new XiaoQuzhuListFragment();
		tf.initType(type, partType, "");
		return tf;
	}

	/**
	 * Sends the stored xiaoquzhu_id instead of xiaoquuserid, so the same query returns this
	 * owner's accounts.
	 */
	@Override
	String referrerId() {
		return PerfHelper.getStringData("xiaoquzhu_id");
	}
}

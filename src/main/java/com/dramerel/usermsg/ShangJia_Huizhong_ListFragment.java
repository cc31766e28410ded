/*
 * Lists one merchant's activities in the current city, choosing the activity kind from the
 * fragment's type string. The two subclasses share this query, and the kind follows only from the
 * type they are created with.
 */
package com.dramerel.usermsg;

import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.zalbetix.part_fragment.ShangjiahuodongListFragment;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 活动汇总: the merchant's own activities (kind 2); the draws (1) and service entries (3) by type.
 */
public class ShangJia_Huizhong_ListFragment extends ShangjiahuodongListFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		ShangJia_Huizhong_ListFragment tf = new ShangJia_Huizhong_ListFragment();
		tf.initType(type, partType, "");
		return tf;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		// The kind is chosen by type prefix. For example, "ShangJia_Huizhong_yaojiang_a" gives 1,
		// "ShangJia_Huizhong_bianming_a" gives 3, and "ShangJia_Huizhong" or any other type gives
		// 2.
		String kind = oldtype.startsWith("ShangJia_Huizhong_yaojiang") ? "1" : oldtype.startsWith("ShangJia_Huizhong_bianming") ? "3" : "2";
		// The kind is appended directly to the configured activity url. The city and seller ids
		// come from the stored preferences.
		String json = DNDataSource.CityLift_list_FromNET(
				ShareApplication.share.getResources().getString(R.string.citylife_huodong_url) + kind
						+ "&cityId=" + PerfHelper.getStringData("p_city_no") + "&sellerId="
						+ PerfHelper.getStringData("xiaoquuserid"), oldtype, page, count, parttype, isfirst);
		return parseJson(json);
	}
}

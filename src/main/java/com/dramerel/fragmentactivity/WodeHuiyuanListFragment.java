/*
 * Pages the neighbour list from the server, filtered to accounts whose referrer is the id that
 * referrerId() returns. The list base calls getDataFromNet for each page, and the inherited
 * parseJson turns the reply into rows. A subclass changes only referrerId to list another
 * referrer's accounts.
 */
package com.dramerel.fragmentactivity;

import com.dramerel.usermsg.UserLinJuListFragment;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 我的会员: the accounts opened with this user as referrer (the neighbour list asked with
 * recommended); a tap opens the chat.
 */
public class WodeHuiyuanListFragment extends UserLinJuListFragment {

	public static BaseFragment<Listitem> newInstance(String type,
			String partType) {
		WodeHuiyuanListFragment tf = new WodeHuiyuanListFragment();
		tf.initType(type, partType, "");
		return tf;
	}

	/**
	 * Package-private hook, read on every page load. The default is the stored xiaoquuserid, and
	 * XiaoQuzhuListFragment overrides it.
	 */
	String referrerId() {
		return PerfHelper.getStringData("xiaoquuserid");
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int pagesize, boolean isdownjson, String parttype) throws Exception {
		// recommended=<id> is appended straight after the configured list url, so the query goes
		// out exactly as that resource string ends.
		String json = DNDataSource.CityLift_list_FromNET(ShareApplication.share
				.getResources().getString(R.string.citylife_user_linju_list_url)
				+ "recommended=" + referrerId(), oldtype, page, pagesize,
				parttype, isdownjson);
		return parseJson(json);
	}
}

/*
 * Builds the for-sale housing list request from the stored city and community with type 2, parses
 * the reply with the inherited parseJson, and caches each non-empty page's JSON under its list
 * type.
 */
package com.zalbetix.part_fragment;

import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * The houses for sale: the rent list's rows and taps, loaded with type=2.
 */
public class FangWuMaimaiListFragment extends FangWuListFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType, String url) {
		FangWuMaimaiListFragment tf = new FangWuMaimaiListFragment();
		tf.initType(type, partType, url);
		return tf;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		// The url argument is replaced. The query is appended to the resource string as it stands,
		// so that string must already end where a parameter can follow.
		url = ShareApplication.share.getResources().getString(R.string.citylife_user_zhushou_url)+
				 "type="+2+"&cityId="+PerfHelper.getStringData("p_city_no")+"&villageId="+PerfHelper.getStringData("xiaoquuservillageid");
		String json = DNDataSource.CityLift_list_FromNET(url, oldtype, page, count, parttype, isfirst);
		Data data = parseJson(json);
		if (data != null && data.list != null && data.list.size() > 0) {
			// A first-page load clears every cached page of this list type before storing the new
			// page. An empty or unparsed reply leaves the cache untouched.
			if (isfirst) {
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
			}
			DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
		}
		return data;
	}
}

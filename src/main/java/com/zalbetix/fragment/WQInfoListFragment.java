/*
 * Lists the community's earlier notices while skipping the cover item nid. Each page's URL is
 * built from citylife_getNewsDetail_list_url with notice=1 and the community saved in preferences.
 * Any error code from the server is thrown as a DataException. A tap hands the item to
 * AraticleFragment through static fields.
 */
package com.zalbetix.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.part_fragment.AraticleFragment;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.exceptions.DataException;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The past issues under the cover (FMInfoActivity): the community news other than the cover
 * item nid. A row opens its article page (AraticleFragment).
 */
public class WQInfoListFragment extends LoadMoreListFragment<Listitem> {
	/**
	 * Set by newInstance and not stored in arguments; parseJson compares each row against it.
	 */
	String nid;

	public static WQInfoListFragment newInstance(String nid, String type, String partType) {
		WQInfoListFragment tf = new WQInfoListFragment();
		tf.nid = nid;
		tf.initType(type, partType, "");
		return tf;
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// Both static fields are filled before startActivity, so they are in place when the
		// started screen looks at them.
		AraticleFragment.mActivity = getActivity();
		// A one-item list, so the article screen gets only the tapped item.
		ShareApplication.items = Collections.singletonList(item);
		startActivity(new Intent(mContext, AraticleFragment.class));
		return true;
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row is reused; only its three texts are rewritten.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_zixun, null);
		}
		((TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_title)).setText(item.title);
		((TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_des)).setText(item.des);
		((TextView) view.findViewById(R.id.listitem_update)).setText(item.u_date);
		return view;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String tag) throws Exception {
		// The community id is read on every fetch, so after the community changes the next load or
		// refresh uses the new one.
		return parseJson(DNDataSource.CityLift_list_FromNET(ShareApplication.share.getResources().getString(R.string.citylife_getNewsDetail_list_url)
				+ "notice=1&villageId=" + PerfHelper.getStringData("xiaoquuservillageid"), oldtype, page, count, tag, isfirst));
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// Unlike CommentsFragment, an error code throws with the server's msg instead of returning
		// an empty page.
		if (jsonobj.has("responseCode") && jsonobj.getInt("responseCode") != 0) {
			throw new DataException(jsonobj.getString("msg"));
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		for (int i = 0; i < jsonay.length(); i++) {
			JSONObject obj = jsonay.getJSONObject(i);
			Listitem o = new Listitem();
			o.nid = obj.getString("id");
			o.title = obj.getString("title");
			o.des = obj.optString("conent");
			o.u_date = obj.optString("addtime");
			o.getMark();
			// With nid "12", rows 11, 12 and 13 yield 11 and 13, so a page can hold one row fewer
			// than requested. A null nid keeps every row.
			if (!o.nid.equals(nid)) {
				data.list.add(o);
			}
		}
		return data;
	}
}
